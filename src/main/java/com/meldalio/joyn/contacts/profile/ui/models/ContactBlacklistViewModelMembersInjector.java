/*
 * Dagger members injector that fills the blacklist helper of a ContactBlacklistViewModel from a
 * provider handed to the static create factory.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;

public final class ContactBlacklistViewModelMembersInjector implements dagger.MembersInjector<ContactBlacklistViewModel> {
    private static final boolean assertionsOff;
    private final javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider;

    private ContactBlacklistViewModelMembersInjector(javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider) {
        // With assertionsOff set to true in the static block, this null check does not run and a
        // null provider is stored as is.
        if (!assertionsOff && blacklistManagerProvider == null) {
            throw new AssertionError();
        }
        this.blacklistManagerProvider = blacklistManagerProvider;
    }

    public static dagger.MembersInjector<ContactBlacklistViewModel> create(javax.inject.Provider<ContactBlockingManager> blacklistManagerProvider) {
        return new ContactBlacklistViewModelMembersInjector(blacklistManagerProvider);
    }

    @Override
    public final void injectMembers(ContactBlacklistViewModel contactBlacklistViewModel) {
        if (contactBlacklistViewModel == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on each injection, and the result replaces any earlier value
        // in the field.
        contactBlacklistViewModel.blacklistHelper = this.blacklistManagerProvider.get();
    }

    static {
        assertionsOff = true;
    }
}
