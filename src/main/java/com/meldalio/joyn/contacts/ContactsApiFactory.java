/*
 * Dagger factory that builds a ContactBlockingManager from the provided Context and ContactsApi.
 * It attaches a ContactSelectionBridge as the block listener, so block and unblock changes reach
 * EventBus subscribers. Instances come only from create, since the constructor is private. Each
 * get call resolves both providers and builds a new manager with a new bridge.
 */
package com.meldalio.joyn.contacts;

import android.content.Context;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContactsApiFactory implements Factory {

    private static final boolean assertionsDisabled = true;

    /**
     * Passed to every bridge this factory creates.
     */
    private final ContactsModule contactsModule;
    private final Provider<Context> contextProvider;
    private final Provider<ContactsApi> apiDataProvider;

    private ContactsApiFactory(ContactsModule module, Provider<Context> contextProvider,
            Provider<ContactsApi> apiDataProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        contactsModule = module;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsDisabled && apiDataProvider == null) {
            throw new AssertionError();
        }
        this.apiDataProvider = apiDataProvider;
    }

    public static Factory<ContactBlockingManager> create(ContactsModule module,
            Provider<Context> contextProvider, Provider<ContactsApi> apiDataProvider) {
        return new ContactsApiFactory(module, contextProvider, apiDataProvider);
    }

    /**
     * Returns the manager typed as Object; checkNotNull throws a NullPointerException carrying the
     * message if the value is null.
     */
    @Override
    public final Object get() {
        return Preconditions.checkNotNull(
                new ContactBlockingManager(
                        this.contextProvider.get(),
                        this.apiDataProvider.get(),
                        new ContactSelectionBridge(contactsModule)),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
