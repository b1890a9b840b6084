/*
 * A Dagger member injector that sets FavouritesFragment.contactService from a provider, with one
 * get call per injectMembers. Instances are built through create, because the constructor is
 * private.
 */
package com.meldalio.joyn.contacts.favourites.ui.fragments;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class FavouritesFragment_MembersInjector implements MembersInjector<FavouritesFragment> {
  /**
   * Because this is true, the provider null check in the constructor is off, so a null provider
   * fails only at injection time.
   */
  private static final boolean $assertionsOff = true;

  private final Provider<ContactsApi2> contactServiceProvider;

  private FavouritesFragment_MembersInjector(Provider<ContactsApi2> contactServiceProvider) {
    if (!$assertionsOff && contactServiceProvider == null) {
      throw new AssertionError();
    }
    this.contactServiceProvider = contactServiceProvider;
  }

  public static MembersInjector<FavouritesFragment> create(Provider<ContactsApi2> contactServiceProvider) {
    return new FavouritesFragment_MembersInjector(contactServiceProvider);
  }

  @Override
  public final void injectMembers(FavouritesFragment instance) {
    // A null fragment fails here with a message rather than at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contactService = contactServiceProvider.get();
  }
}
