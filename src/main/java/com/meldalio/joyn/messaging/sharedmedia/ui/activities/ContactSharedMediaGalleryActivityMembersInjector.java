/*
 * A Dagger members injector for ContactSharedMediaGalleryActivity. create wraps two providers, and
 * injectMembers takes a value from each and writes it into the activity's public fields.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.activities;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Each call sets picasso and contactsApi on the given activity from the providers.
 */
public final class ContactSharedMediaGalleryActivityMembersInjector implements MembersInjector<ContactSharedMediaGalleryActivity> {
  private final Provider<Picasso> picassoProvider;
  private final Provider<ContactsApi2> contactsApiProvider;

  /**
   * Private, so instances come only from create.
   */
  private ContactSharedMediaGalleryActivityMembersInjector(Provider<Picasso> picassoProvider,
      Provider<ContactsApi2> contactsApiProvider) {
    // Only checked when assertions are enabled; otherwise a null provider fails later, at
    // injection.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert contactsApiProvider != null;
    this.contactsApiProvider = contactsApiProvider;
  }

  public static MembersInjector<ContactSharedMediaGalleryActivity> create(Provider<Picasso> picassoProvider,
      Provider<ContactsApi2> contactsApiProvider) {
    return new ContactSharedMediaGalleryActivityMembersInjector(picassoProvider, contactsApiProvider);
  }

  /**
   * get is called on each provider at every injection, so the fields receive whatever the provider
   * hands out at that moment, whether shared or new.
   */
  @Override
  public final void injectMembers(ContactSharedMediaGalleryActivity instance) {
    // A null activity fails here, before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
    instance.contactsApi = contactsApiProvider.get();
  }
}
