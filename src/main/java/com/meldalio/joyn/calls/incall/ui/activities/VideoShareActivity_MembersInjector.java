/*
 * Injects a VideoShareActivity's contact resolver and video session manager fields from two Dagger
 * providers. The create factory captures the providers in the same order the constructor takes
 * them. Each injectMembers call pulls one value from each provider and writes it directly into the
 * activity, replacing whatever the fields held.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoShareActivity_MembersInjector implements MembersInjector<VideoShareActivity> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<RichCallSessions> callProvider;

    private VideoShareActivity_MembersInjector(Provider<ContactsApi2> contactsProvider,
                                               Provider<RichCallSessions> callProvider) {
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert callProvider != null;
        this.callProvider = callProvider;
    }

    public static MembersInjector<VideoShareActivity> create(Provider<ContactsApi2> contactsProvider,
                                                         Provider<RichCallSessions> callProvider) {
        return
                new VideoShareActivity_MembersInjector(contactsProvider, callProvider);
    }

    @Override
    public void injectMembers(VideoShareActivity instance) {
        // A null target is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.contactResolver = contactsProvider.get();
        instance.videoSessionManager = callProvider.get();
    }
}
