/*
 * Sets the terms dialog's API field from a provider each time injectMembers is called, fetching
 * the value at that moment.
 */
package com.meldalio.joyn.terms.ui.sip;

import com.meldalio.rcslib.core.api.terms.TermsApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TermsDialogMembersInjector implements MembersInjector {

    private final Provider<TermsApi> apiProvider;

    private TermsDialogMembersInjector(Provider<TermsApi> apiProvider) {
        // Assertions are disabled, so this check never throws.
        boolean assertionsOff = true;
        if (!assertionsOff && apiProvider == null) {
            throw new AssertionError();
        }
        this.apiProvider = apiProvider;
    }

    public final static MembersInjector<SipTermsRequestDialog> create(Provider<TermsApi> apiProvider) {
        return new TermsDialogMembersInjector(apiProvider);
    }

    @Override
    public final void injectMembers(Object target) {
        // The cast comes before the null check, so a target of another type fails with a
        // ClassCastException; a null target passes the cast and reaches the message below.
        SipTermsRequestDialog instance = (SipTermsRequestDialog) target;
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.api = this.apiProvider.get();
    }
}
