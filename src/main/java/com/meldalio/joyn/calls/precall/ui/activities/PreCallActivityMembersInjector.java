/*
 * Dagger members injector for PreCallActivity. create keeps one provider per dependency.
 * injectMembers asks each provider for a value and assigns the results to the activity's picasso,
 * contactApi and gsmCallApi fields, so the activity can use those fields only after injection.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class PreCallActivityMembersInjector implements MembersInjector<PreCallActivity> {
    private final Provider<Picasso> picassoProvider;

    private final Provider<ContactsApi2> contactManagerProvider;

    private final Provider<CallStateController> callManagerProvider;

    private PreCallActivityMembersInjector(Provider<Picasso> picassoProvider, Provider<ContactsApi2> contactManagerProvider, Provider<CallStateController> callManagerProvider) {
        // These checks run only when $assertionsDisabled is false. With that constant set to true
        // below, a null provider is stored without error, and the later get call on it throws a
        // NullPointerException.
        if (!$assertionsDisabled && picassoProvider == null) {
            throw new AssertionError();
        }
        this.picassoProvider = picassoProvider;
        if (!$assertionsDisabled && contactManagerProvider == null) {
            throw new AssertionError();
        }
        this.contactManagerProvider = contactManagerProvider;
        if (!$assertionsDisabled && callManagerProvider == null) {
            throw new AssertionError();
        }
        this.callManagerProvider = callManagerProvider;
    }

    public static MembersInjector<PreCallActivity> create(Provider<Picasso> picassoProvider, Provider<ContactsApi2> contactManagerProvider, Provider<CallStateController> callManagerProvider) {
        return new PreCallActivityMembersInjector(picassoProvider, contactManagerProvider, callManagerProvider);
    }

    @Override
    public final void injectMembers(PreCallActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get is called again on every injection, so whether the activity receives a shared
        // instance or a new one depends on each provider's scope.
        instance.picasso = picassoProvider.get();
        instance.contactApi = contactManagerProvider.get();
        instance.gsmCallApi = callManagerProvider.get();
    }

    private static final boolean $assertionsDisabled = true;
}
