/*
 * Fills the three dependency fields of a PreCallFragment from Dagger providers. create builds the
 * injector from a share-manager, a call-state and a Picasso provider. injectMembers then calls get
 * on each provider once per injection and assigns each result straight to the matching field of
 * the fragment.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import dagger.MembersInjector;
import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import javax.inject.Provider;

public final class PreCallFragmentMembersInjector implements MembersInjector<PreCallFragment> {
  private final Provider<CallShareManager> shareManagerProvider;

  private final Provider<CallStateController> callManagerProvider;

  private final Provider<Picasso> picassoProvider;

  private PreCallFragmentMembersInjector(
      Provider<CallShareManager> shareManagerProvider,
      Provider<CallStateController> callManagerProvider,
      Provider<Picasso> picassoProvider) {
    // These asserts reject null providers only when Java assertions are enabled; otherwise a null
    // provider fails later, inside injectMembers.
    assert shareManagerProvider != null;
    this.shareManagerProvider = shareManagerProvider;
    assert callManagerProvider != null;
    this.callManagerProvider = callManagerProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<PreCallFragment> create(
      Provider<CallShareManager> shareManagerProvider,
      Provider<CallStateController> callManagerProvider,
      Provider<Picasso> picassoProvider) {
    return new PreCallFragmentMembersInjector(
        shareManagerProvider, callManagerProvider, picassoProvider);
  }

  @Override
  public void injectMembers(PreCallFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callShareManager = shareManagerProvider.get();
    instance.gsmCallApi = callManagerProvider.get();
    instance.picasso = picassoProvider.get();
  }
}
