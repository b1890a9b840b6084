/*
 * Dagger members injector for VideoCallHistoryActivity that writes a contacts API and an
 * IpCallSession into the activity when injectMembers is called; the private constructor leaves
 * create as the only way to build it.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class VideoCallHistoryActivityMembersInjector implements MembersInjector {
    private static final boolean assertionsDisabled;
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<IpCallSession> ipCallServiceProvider;

    static {
        // Set to true, so both constructor null checks are skipped and providers are stored as
        // given.
        assertionsDisabled = true;
    }

    private VideoCallHistoryActivityMembersInjector(Provider<ContactsApi2> contactsApiProvider, Provider<IpCallSession> ipCallServiceProvider) {
        if (!assertionsDisabled && contactsApiProvider == null) {
            throw new AssertionError();
        } else {
            this.contactsApiProvider = contactsApiProvider;
            if (!assertionsDisabled && ipCallServiceProvider == null) {
                throw new AssertionError();
            } else {
                this.ipCallServiceProvider = ipCallServiceProvider;
            }
        }
    }

    public static MembersInjector<VideoCallHistoryActivity> create(Provider<ContactsApi2> contactsApiProvider, Provider<IpCallSession> ipCallServiceProvider) {
        return new VideoCallHistoryActivityMembersInjector(contactsApiProvider, ipCallServiceProvider);
    }

    @Override
    public final void injectMembers(Object instance) {
        // A null instance passes the cast and fails with the NullPointerException below; an object
        // of another type fails with ClassCastException.
        VideoCallHistoryActivity activity = (VideoCallHistoryActivity)instance;
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.contactsApi = this.contactsApiProvider.get();
            // The IpCallSession provider fills the field named ipCallApi.
            activity.ipCallApi = this.ipCallServiceProvider.get();
        }
    }
}
