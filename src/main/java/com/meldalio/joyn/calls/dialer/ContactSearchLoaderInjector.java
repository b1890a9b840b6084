/*
 * Supplies ContactSearchLoader with its contacts API. create builds the injector around a
 * Provider, and injectMembers copies provider.get() into the loader's contactManager field. A null
 * loader is rejected with a NullPointerException.
 */
package com.meldalio.joyn.calls.dialer;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactSearchLoaderInjector implements MembersInjector<ContactSearchLoader> {
  private static final boolean $assertionsOff;
  private final Provider<ContactsApi2> provider;

  static {
    $assertionsOff = true;
  }

  private ContactSearchLoaderInjector(Provider<ContactsApi2> provider) {
    if (!$assertionsOff && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public static MembersInjector<ContactSearchLoader> create(Provider<ContactsApi2> provider) {
    return new ContactSearchLoaderInjector(provider);
  }

  @Override
  public final void injectMembers(ContactSearchLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contactManager = provider.get();
  }
}
