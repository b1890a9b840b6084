/*
 * Dagger members injector for LocationAcceptFragment. create wraps the contacts and rich-call
 * providers, and injectMembers writes contactsService and locationShareService straight into the
 * fragment, which is why those fields are package-private.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import dagger.MembersInjector;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import javax.inject.Provider;

public final class LocationAcceptFragment_MembersInjector implements MembersInjector<LocationAcceptFragment> {
  private final Provider<ContactsApi2> contactsServiceProvider;

  private final Provider<RichCallSessions> locationShareServiceProvider;

  private LocationAcceptFragment_MembersInjector(Provider<ContactsApi2> contactsServiceProvider, Provider<RichCallSessions> locationShareServiceProvider) {  
    // These checks run only when assertions are enabled.
    assert contactsServiceProvider != null;
    this.contactsServiceProvider = contactsServiceProvider;
    assert locationShareServiceProvider != null;
    this.locationShareServiceProvider = locationShareServiceProvider;
  }

  public static MembersInjector<LocationAcceptFragment> create(Provider<ContactsApi2> contactsServiceProvider, Provider<RichCallSessions> locationShareServiceProvider) {  
      return new LocationAcceptFragment_MembersInjector(contactsServiceProvider, locationShareServiceProvider);
  }

  @Override
  public void injectMembers(LocationAcceptFragment instance) {  
    // A null target fails fast, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contactsService = contactsServiceProvider.get();
    instance.locationShareService = locationShareServiceProvider.get();
  }
}
