/*
 * Dagger member injector that sets ContactListActivity.contactsApi from a single provider,
 * fetching a value on each call.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class ContactListActivityMembersInjector implements MembersInjector<ContactListActivity> {
    private static final boolean assertionsDisabled;
    private final Provider<ContactsApi2> contactsApiProvider;

    static {
        assertionsDisabled = true;
    }

    private ContactListActivityMembersInjector(Provider<ContactsApi2> contactsApiProvider) {
        if(!assertionsDisabled && contactsApiProvider == null) {
            throw new AssertionError();
        } else {
            this.contactsApiProvider = contactsApiProvider;
        }
    }

    public static MembersInjector<ContactListActivity> create(Provider<ContactsApi2> contactsApiProvider) {
        return new ContactListActivityMembersInjector(contactsApiProvider);
    }

    /**
     * Static form of the same field write that takes the provider per call and skips the null
     * check, so a null instance fails with NullPointerException on the field write itself.
     */
    public static void injectContactsApi(ContactListActivity instance, Provider<ContactsApi2> contactsApiProvider) {
        instance.contactsApi = contactsApiProvider.get();
    }

    @Override
    public final void injectMembers(ContactListActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.contactsApi = contactsApiProvider.get();
    }

}
