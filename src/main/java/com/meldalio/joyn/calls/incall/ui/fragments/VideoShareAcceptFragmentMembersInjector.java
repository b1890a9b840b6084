/*
 * Dagger members injector for VideoShareAcceptFragment. create wraps one provider per field, and
 * injectMembers pulls a value from each provider into the fragment's contacts and session fields.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoShareAcceptFragmentMembersInjector implements MembersInjector<VideoShareAcceptFragment> {
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<RichCallSessions> sessionProvider;

    private VideoShareAcceptFragmentMembersInjector(Provider<ContactsApi2> contactsProvider, Provider<RichCallSessions> sessionProvider) {
        if (!assertionsOff && contactsProvider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = contactsProvider;
        if (!assertionsOff && sessionProvider == null) {
            throw new AssertionError();
        }
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final void injectMembers(VideoShareAcceptFragment instance) {
        // A null target fails fast with NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get on both providers again, so whether instances are shared
        // depends on the providers' scoping.
        instance.contacts = contactsProvider.get();
        instance.session = sessionProvider.get();
    }

    /**
     * The only entry point, since the constructor is private.
     */
    public static MembersInjector<VideoShareAcceptFragment> create(Provider<ContactsApi2> contactsProvider, Provider<RichCallSessions> sessionProvider) {
        return new VideoShareAcceptFragmentMembersInjector(contactsProvider, sessionProvider);
    }
}
