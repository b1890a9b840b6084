/*
 * Injects a SharedSketchActivity's contactNames and sketchHelper fields from two Dagger providers
 * captured by the create factory. Each injectMembers call draws a value from each provider at that
 * moment, so whether instances are shared depends on the providers' scoping.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SharedSketchActivity_MembersInjector implements MembersInjector<SharedSketchActivity> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<EnrichedCallApi> ecProvider;

    private SharedSketchActivity_MembersInjector(Provider<ContactsApi2> contactsProvider,
                                                Provider<EnrichedCallApi> ecProvider) {
        // Checked only with assertions enabled.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert ecProvider != null;
        this.ecProvider = ecProvider;
    }

    public static MembersInjector<SharedSketchActivity>
    create(Provider<ContactsApi2> contactsProvider,
           Provider<EnrichedCallApi> ecProvider) {
        return
                new SharedSketchActivity_MembersInjector(contactsProvider, ecProvider);
    }

    @Override
    public final void injectMembers(SharedSketchActivity instance) {
        // A null activity fails fast here, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.contactNames = contactsProvider.get();
        instance.sketchHelper = ecProvider.get();
    }
}
