/*
 * Dagger members injector for ContactProfileViewModel: create stores providers for the contacts
 * API and the blocking manager, and injectMembers writes one instance from each into the view
 * model's public fields.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class ContactProfileViewModelMembersInjector implements dagger.MembersInjector<ContactProfileViewModel> {
    private static final boolean assertionsOff;
    private final javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider;
    private final javax.inject.Provider<ContactsApi2> contactsManagerProvider;

    static {
        // Because this is true, the constructor skips its null checks on both providers.
        assertionsOff = true;
    }

    private ContactProfileViewModelMembersInjector(javax.inject.Provider<ContactsApi2> contactsManagerProvider, javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider) {
        if (!assertionsOff && contactsManagerProvider == null) {
            throw new AssertionError();
        }
        this.contactsManagerProvider = contactsManagerProvider;
        if (!assertionsOff && blacklistManagerProvider == null) {
            throw new AssertionError();
        }
        this.blacklistManagerProvider = blacklistManagerProvider;
    }

    /**
     * Arguments come in the order contacts manager, then blocking manager, the reverse of the
     * field declarations above.
     */
    public static dagger.MembersInjector<ContactProfileViewModel> create(javax.inject.Provider<ContactsApi2> contactsManagerProvider, javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider) {
        return new ContactProfileViewModelMembersInjector(contactsManagerProvider, blacklistManagerProvider);
    }

    @Override
    public final void injectMembers(ContactProfileViewModel contactProfileViewModel) {
        // A null target throws NullPointerException before either provider is touched.
        if (contactProfileViewModel == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks both providers again, contacts manager first, so any earlier values in
        // the view model are replaced.
        contactProfileViewModel.contactsManager = this.contactsManagerProvider.get();
        contactProfileViewModel.blacklistManager = this.blacklistManagerProvider.get();
    }
}
