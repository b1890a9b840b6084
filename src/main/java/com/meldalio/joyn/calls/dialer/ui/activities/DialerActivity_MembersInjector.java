/*
 * Dagger members injector that fills two fields of a DialerActivity from providers given to
 * create. Each injectMembers call reads one value from each provider and assigns
 * capabilityRequester and contactsService. The activity must be injected before it uses either
 * field.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class DialerActivity_MembersInjector implements MembersInjector<DialerActivity> {
  private final Provider<CapabilityManager> presenterProvider;

  private final Provider<ContactsApi2> contactsProvider;

  private DialerActivity_MembersInjector(
      Provider<CapabilityManager> presenterProvider,
      Provider<ContactsApi2> contactsProvider) {  
    // Java asserts only run when assertions are enabled, so otherwise a null provider gets past
    // here and fails at its first get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<DialerActivity> create(
      Provider<CapabilityManager> presenterProvider,
      Provider<ContactsApi2> contactsProvider) {  
      return new DialerActivity_MembersInjector(presenterProvider, contactsProvider);
  }

  @Override
  public void injectMembers(DialerActivity instance) {
    // A null target fails at once with a NullPointerException, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.capabilityRequester = presenterProvider.get();
    instance.contactsService = contactsProvider.get();
  }

}
