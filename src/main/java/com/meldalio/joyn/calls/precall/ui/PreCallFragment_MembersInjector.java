/*
 * Fills the pre-call presenter's service fields from five providers, one provider per field.
 * create builds the injector from the providers, and injectMembers then pulls a value from each
 * provider and assigns it to the matching field of a given CallComposerPresenter. The providers
 * are held for the injector's lifetime and queried again on every injectMembers call, so the
 * providers' own scoping decides whether instances are shared.
 */
package com.meldalio.joyn.calls.precall.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

/**
 * Members injector
 */
public final class PreCallFragment_MembersInjector implements MembersInjector<CallComposerPresenter> {

    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    /**
     * Supplies the CapabilityManager written to capabilityService; the provider field names do not
     * match the presenter fields they fill.
     */
    private final Provider<CapabilityManager> coreApiProvider;

    private final Provider<CallStateController> gsmCallApiProvider;

    private final Provider<ContactsApi2> contactsApiProvider;

    private final Provider<ContactBlockingManager> contactsListApiProvider;

    private final Provider<EnrichedCallApi> ecApiProvider;

    private PreCallFragment_MembersInjector(Provider<CapabilityManager> coreApiProvider,
                                            Provider<CallStateController> gsmCallApiProvider,
                                            Provider<ContactsApi2> contactsApiProvider,
                                            Provider<ContactBlockingManager> contactsListApiProvider,
                                            Provider<EnrichedCallApi> ecApiProvider) {
        if (!assertionsOff && coreApiProvider == null) {
            throw new AssertionError();
        }
        this.coreApiProvider = coreApiProvider;
        if (!assertionsOff && gsmCallApiProvider == null) {
            throw new AssertionError();
        }
        this.gsmCallApiProvider = gsmCallApiProvider;
        if (!assertionsOff && contactsApiProvider == null) {
            throw new AssertionError();
        }
        this.contactsApiProvider = contactsApiProvider;
        if (!assertionsOff && contactsListApiProvider == null) {
            throw new AssertionError();
        }
        this.contactsListApiProvider = contactsListApiProvider;
        if (!assertionsOff && ecApiProvider == null) {
            throw new AssertionError();
        }
        this.ecApiProvider = ecApiProvider;
    }

    /**
     * Static factory and the only way to build an instance, since the constructor is private; the
     * providers are stored as given.
     */
    public static MembersInjector<CallComposerPresenter> create(Provider<CapabilityManager> coreApiProvider,
                                                                Provider<CallStateController> gsmCallApiProvider,
                                                                Provider<ContactsApi2> contactsApiProvider,
                                                                Provider<ContactBlockingManager> contactsListApiProvider,
                                                                Provider<EnrichedCallApi> ecApiProvider) {
        return new PreCallFragment_MembersInjector(coreApiProvider, gsmCallApiProvider, contactsApiProvider, contactsListApiProvider, ecApiProvider);
    }

    @Override
    public final void injectMembers(CallComposerPresenter instance) {
        // A null presenter fails fast with a message before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The get() calls run in a fixed order: capability, call state, contacts, blocking,
        // enriched call; a provider that throws leaves the later fields unset.
        instance.capabilityService = coreApiProvider.get();
        instance.callService = gsmCallApiProvider.get();
        instance.contactService = contactsApiProvider.get();
        instance.contactRepository = contactsListApiProvider.get();
        instance.composerApi = ecApiProvider.get();
    }
}
