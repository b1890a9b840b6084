/*
 * Dagger member injector that fills the three dependency fields of a ContactListLoader from
 * providers captured when it is created. create wraps the providers. Each injectMembers call asks
 * every provider for a value and writes the results straight into the loader's package-visible
 * fields, so it has to run before the loader reads them.
 */
package com.meldalio.joyn.contacts.contactlist;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

public final class ContactListMembersInjector implements MembersInjector<ContactListLoader> {
    private static final boolean assertionsDisabled;
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<ContactBlockingManager> contactsProvider;
    private final Provider<MessagingApi3> messagingProvider;

    static {
        assertionsDisabled = true;
    }

    private ContactListMembersInjector(Provider<ContactsApi2> contactsApiProvider, Provider<ContactBlockingManager> contactsProvider, Provider<MessagingApi3> messagingProvider) {
        if (!assertionsDisabled && contactsApiProvider == null) {
            throw new AssertionError();
        } else {
            this.contactsApiProvider = contactsApiProvider;
            if (!assertionsDisabled && contactsProvider == null) {
                throw new AssertionError();
            } else {
                this.contactsProvider = contactsProvider;
                if (!assertionsDisabled && messagingProvider == null) {
                    throw new AssertionError();
                } else {
                    this.messagingProvider = messagingProvider;
                }
            }
        }
    }

    /**
     * This factory is the only way to build an instance, because the constructor is private.
     */
    public static MembersInjector<ContactListLoader> create(Provider<ContactsApi2> contactsApiProvider, Provider<ContactBlockingManager> contactsProvider, Provider<MessagingApi3> messagingProvider) {
        return new ContactListMembersInjector(contactsApiProvider, contactsProvider, messagingProvider);
    }

    @Override
    public final void injectMembers(ContactListLoader instance) {
        // A null target fails with NullPointerException before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each provider is queried once per call, so a provider that does not cache hands
            // every loader its own instance.
            instance.contactManager = contactsApiProvider.get();
            instance.contactsApi = contactsProvider.get();
            instance.chatHistory = messagingProvider.get();
        }
    }
}
