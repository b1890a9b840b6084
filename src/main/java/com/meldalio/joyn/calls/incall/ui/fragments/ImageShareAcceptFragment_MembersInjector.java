/*
 * Fills an ImageShareAcceptFragment's contacts and session fields from two providers. create wraps
 * the providers. injectMembers rejects a null fragment, then calls each provider's get once per
 * injection and stores the results directly in the fragment's fields.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageShareAcceptFragment_MembersInjector implements MembersInjector<ImageShareAcceptFragment> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<RichCallSessions> sessionApiProvider;

    private ImageShareAcceptFragment_MembersInjector(Provider<ContactsApi2> contactsProvider, Provider<RichCallSessions> sessionApiProvider) {
        // assertionsDisabled is fixed at true, so this check and the next one never run and null
        // providers are accepted here. A null provider would only fail later, when injectMembers
        // calls get on it.
        if (!assertionsDisabled && contactsProvider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = contactsProvider;
        if (!assertionsDisabled && sessionApiProvider == null) {
            throw new AssertionError();
        }
        this.sessionApiProvider = sessionApiProvider;
    }

    private static final boolean assertionsDisabled = true;

    public static MembersInjector<ImageShareAcceptFragment> create(Provider<ContactsApi2> contactsProvider, Provider<RichCallSessions> sessionApiProvider) {
        return new ImageShareAcceptFragment_MembersInjector(contactsProvider, sessionApiProvider);
    }

    @Override
    public final void injectMembers(ImageShareAcceptFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A new get call is made for each fragment, so each injection takes whatever the provider
        // hands out at that moment.
        instance.contacts = contactsProvider.get();
        instance.session = sessionApiProvider.get();
    }
}
