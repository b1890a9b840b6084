/*
 * Fills FlashSmsDialog's contactManager field from the Provider given at creation. Each
 * injectMembers call asks the provider again, so whether the same instance comes back depends on
 * how the provider is bound.
 */
package com.meldalio.joyn.messaging.chat.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class FlashSmsDialog_MembersInjector implements MembersInjector<FlashSmsDialog> {
  private final Provider<ContactsApi2> contactManagerProvider;

  private FlashSmsDialog_MembersInjector(Provider<ContactsApi2> contactManagerProvider) {
    assert contactManagerProvider != null;
    this.contactManagerProvider = contactManagerProvider;
  }

  public static MembersInjector<FlashSmsDialog> create(
      Provider<ContactsApi2> contactManagerProvider) {
    return new FlashSmsDialog_MembersInjector(contactManagerProvider);
  }

  @Override
  public void injectMembers(FlashSmsDialog instance) {
    // A null target is rejected with an exception before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contactManager = contactManagerProvider.get();
  }
}
