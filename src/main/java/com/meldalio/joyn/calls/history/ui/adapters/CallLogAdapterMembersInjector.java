package com.meldalio.joyn.calls.history.ui.adapters;

import com.meldalio.rcslib.core.api.calls.CallLogEntry.CallLogContext;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

/**
 * Injects the contacts and call log providers into a {@link CallLogAdapter}.
 */
public final class CallLogAdapterMembersInjector implements a.a_2 {

    private final javax.a.a_2<ContactsApi2> contactsProvider;

    private final javax.a.a_2<CallLogContext> callsApiProvider;

    private CallLogAdapterMembersInjector(javax.a.a_2<ContactsApi2> contactsProvider,
            javax.a.a_2<CallLogContext> callsApiProvider) {
        // These checks run only with assertions enabled. Without them, a null provider is accepted
        // and fails when members are injected.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert callsApiProvider != null;
        this.callsApiProvider = callsApiProvider;
    }

    public static a.a_2<CallLogAdapter> create(javax.a.a_2<ContactsApi2> contactsProvider,
            javax.a.a_2<CallLogContext> callsApiProvider) {
        return new CallLogAdapterMembersInjector(contactsProvider, callsApiProvider);
    }

    /**
     * A null adapter throws before either provider is used. contactResolver receives the
     * CallLogContext from callsApiProvider.
     */
    @Override
    public final void a(Object o) {
        CallLogAdapter callLogAdapter = (CallLogAdapter) o;
        if (callLogAdapter == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            callLogAdapter.contactsApi = contactsProvider.a();
            callLogAdapter.contactResolver = callsApiProvider.a();
        }
    }
}
