/*
 * Dagger members injector for the shared map fragment. It holds providers for the contacts and
 * enriched call APIs, and on each injectMembers call it sets the fragment's contactsApi and rcsApi
 * fields from them. Instances are built only through create, because the constructor is private.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharedMapFragmentMembersInjector implements MembersInjector<SharedMapFragment> {

    // Assertions are always treated as disabled, so the null checks below never fire
    private static final boolean assertionsDisabled;
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<EnrichedCallApi> contentShareProvider;

    static {
        assertionsDisabled = true;
    }

    private SharedMapFragmentMembersInjector(Provider<ContactsApi2> provider, Provider<EnrichedCallApi> provider2) {
        if (!assertionsDisabled && provider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = provider;
        if (!assertionsDisabled && provider2 == null) {
            throw new AssertionError();
        }
        this.contentShareProvider = provider2;
    }

    /**
     * Each call returns a new injector wrapping the two given providers.
     */
    public static MembersInjector<SharedMapFragment> create(Provider<ContactsApi2> provider, Provider<EnrichedCallApi> provider2) {
        return new SharedMapFragmentMembersInjector(provider, provider2);
    }

    @Override // dagger.MembersInjector
    public final void injectMembers(SharedMapFragment sharedMapFragment) {
        // A null target fails fast with a NullPointerException before either provider is asked.
        if (sharedMapFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both providers are asked on every injection, so whether the fragment shares an instance
        // with other objects depends on each provider's scope.
        sharedMapFragment.contactsApi = this.contactsProvider.get();
        sharedMapFragment.rcsApi = this.contentShareProvider.get();
    }
}
