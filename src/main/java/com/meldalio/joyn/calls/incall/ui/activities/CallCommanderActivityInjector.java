/*
 * Fills four fields of a CallCommanderActivity, one from each of the four providers the injector
 * holds. create builds the injector from the providers. injectMembers must then be called with a
 * non-null activity: it reads each provider once per call and writes each result straight into the
 * matching activity field.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallCommanderActivityInjector implements MembersInjector<CallCommanderActivity> {
  private final Provider<Picasso> picassoProvider;
  private final Provider<ContactsApi2> contactsProvider;
  private final Provider<CallStateController> callStateControllerProvider;
  private final Provider<CallShareManager> shareManagerProvider;

  private CallCommanderActivityInjector(Provider<Picasso> picassoProvider,
      Provider<ContactsApi2> contactsProvider,
      Provider<CallStateController> callStateControllerProvider,
      Provider<CallShareManager> shareManagerProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null provider is
    // stored, and the failure shows up later at its get() call in injectMembers.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
    assert callStateControllerProvider != null;
    this.callStateControllerProvider = callStateControllerProvider;
    assert shareManagerProvider != null;
    this.shareManagerProvider = shareManagerProvider;
  }

  public static MembersInjector<CallCommanderActivity> create(Provider<Picasso> picassoProvider,
      Provider<ContactsApi2> contactsProvider,
      Provider<CallStateController> callStateControllerProvider,
      Provider<CallShareManager> shareManagerProvider) {
    return new CallCommanderActivityInjector(picassoProvider, contactsProvider, callStateControllerProvider, shareManagerProvider);
  }

  @Override
  public void injectMembers(CallCommanderActivity instance) {
    // A null activity fails at once with a clear message, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
    instance.contactsApi = contactsProvider.get();
    // Each get() runs on every injection.
    instance.callState = callStateControllerProvider.get();
    instance.callShareManager = shareManagerProvider.get();
  }
}
