/*
 * Dagger hands a LocationShareFragment to injectMembers, which fills its fields from two
 * providers, asking each provider anew on every call.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that fills the location share fragment's contacts and sharing api
 * fields from their providers.
 */
public final class LocationShareFragmentMembersInjector implements MembersInjector<LocationShareFragment> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<RichCallSessions> sharingApiProvider;

    private LocationShareFragmentMembersInjector(Provider<ContactsApi2> contactsProvider,
                                                 Provider<RichCallSessions> sharingApiProvider) {
        // A plain assert, checked only when the runtime has assertions enabled.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert sharingApiProvider != null;
        this.sharingApiProvider = sharingApiProvider;
    }

    /**
     * Static factory; the constructor is private, so this is the way to build one.
     */
    public static MembersInjector<LocationShareFragment> create(Provider<ContactsApi2> contactsProvider,
                                                                Provider<RichCallSessions> sharingApiProvider) {
        return new LocationShareFragmentMembersInjector(contactsProvider, sharingApiProvider);
    }

    @Override
    public final void injectMembers(LocationShareFragment instance) {
        if (instance == null) {
            // Fails fast on a null target before any provider is asked.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Providers are called in this order on every injection; if the first get throws, neither
        // field is set.
        instance.contacts = contactsProvider.get();
        instance.sharingApi = sharingApiProvider.get();
    }
}
