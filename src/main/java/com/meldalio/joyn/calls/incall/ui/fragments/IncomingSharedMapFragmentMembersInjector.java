/*
 * Fills two fields of an IncomingSharedMapFragment from providers handed over once through create.
 * Each injectMembers call asks every provider for a value again and writes it straight into the
 * fragment's fields, so whether fragments share instances is up to the providers.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Supplies the shared map overlay's contactsManager and contentShareApi; both fields stay null until
 * injectMembers runs.
 */
public final class IncomingSharedMapFragmentMembersInjector implements MembersInjector<IncomingSharedMapFragment> {

    // Assertions are always treated as disabled, so the null checks below never fire
    private static final boolean assertionsDisabled;
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<EnrichedCallApi> contentShareProvider;

    static {
        assertionsDisabled = true;
    }

    /**
     * A null provider is stored as given and fails only later, as a NullPointerException inside
     * injectMembers.
     */
    private IncomingSharedMapFragmentMembersInjector(Provider<ContactsApi2> provider, Provider<EnrichedCallApi> provider2) {
        if (!assertionsDisabled && provider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = provider;
        if (!assertionsDisabled && provider2 == null) {
            throw new AssertionError();
        }
        this.contentShareProvider = provider2;
    }

    public static MembersInjector<IncomingSharedMapFragment> create(Provider<ContactsApi2> provider, Provider<EnrichedCallApi> provider2) {
        return new IncomingSharedMapFragmentMembersInjector(provider, provider2);
    }

    @Override // dagger.MembersInjector
    public final void injectMembers(IncomingSharedMapFragment fragment) {
        // Rejecting a null fragment first means no provider is queried for nothing.
        if (fragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Contacts come first; if this get throws, contentShareApi is left untouched.
        fragment.contactsManager = this.contactsProvider.get();
        fragment.contentShareApi = this.contentShareProvider.get();
    }
}
