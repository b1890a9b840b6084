/*
 * Dagger members injector for DialerAdapter. create captures providers for the emoji manager and
 * the contacts API. Each injectMembers call takes one value from each provider and stores them in
 * mediaMenu and contactsManager. DialerAdapter's constructor asks the application component to
 * inject it before these fields are used.
 */
package com.meldalio.joyn.calls.dialer.ui.adapters;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

public final class DialerAdapter_MembersInjector implements MembersInjector<DialerAdapter> {
  private final Provider<EmojiManager> mediaMenuProvider;

  private final Provider<ContactsApi2> contactsProvider;

  private DialerAdapter_MembersInjector(
      Provider<EmojiManager> mediaMenuProvider,
      Provider<ContactsApi2> contactsProvider) {  
    // These asserts only run when assertions are enabled; otherwise a null provider fails at its
    // first get.
    assert mediaMenuProvider != null;
    this.mediaMenuProvider = mediaMenuProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<DialerAdapter> create(
      Provider<EmojiManager> mediaMenuProvider,
      Provider<ContactsApi2> contactsProvider) {  
      return new DialerAdapter_MembersInjector(mediaMenuProvider, contactsProvider);
  }

  @Override
  public void injectMembers(DialerAdapter instance) {
    // A null adapter is rejected with a NullPointerException before either provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mediaMenu = mediaMenuProvider.get();
    instance.contactsManager = contactsProvider.get();
  }

}
