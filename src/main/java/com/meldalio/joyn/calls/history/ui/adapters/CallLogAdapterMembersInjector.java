/*
 * Dagger members injector that fills a CallLogAdapter's contactsApi and contactResolver fields
 * from two providers; instances come only from create.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import com.meldalio.rcslib.core.api.calls.CallLogEntry.CallLogContext;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

/**
 * Injects the contacts and call log providers into a {@link CallLogAdapter}.
 */
public final class CallLogAdapterMembersInjector implements dagger.MembersInjector {

    private final javax.inject.Provider<ContactsApi2> contactsProvider;

    private final javax.inject.Provider<CallLogContext> callsApiProvider;

    private CallLogAdapterMembersInjector(javax.inject.Provider<ContactsApi2> contactsProvider,
            javax.inject.Provider<CallLogContext> callsApiProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider fails
        // later, when injectMembers calls get().
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert callsApiProvider != null;
        this.callsApiProvider = callsApiProvider;
    }

    public static dagger.MembersInjector<CallLogAdapter> create(javax.inject.Provider<ContactsApi2> contactsProvider,
            javax.inject.Provider<CallLogContext> callsApiProvider) {
        return new CallLogAdapterMembersInjector(contactsProvider, callsApiProvider);
    }

    /**
     * The cast runs before the null check, so a non-adapter argument throws ClassCastException.
     * Each call takes a fresh get() from each provider, and the callsApiProvider value is stored
     * in contactResolver.
     */
    @Override
    public final void injectMembers(Object o) {
        CallLogAdapter callLogAdapter = (CallLogAdapter) o;
        if (callLogAdapter == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            callLogAdapter.contactsApi = contactsProvider.get();
            callLogAdapter.contactResolver = callsApiProvider.get();
        }
    }
}
