/*
 * Dagger members injector that writes the contacts and messaging APIs into a
 * GroupChatSubjectActivity, taking values from its two providers on each injectMembers call.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

public final class GroupChatSubjectActivityInjector implements MembersInjector<GroupChatSubjectActivity> {
    /**
     * Set to true in the static block, so the constructor's null checks never run.
     */
    private static final boolean $assertionsDisabled;
    private final Provider<ContactsApi2> contactsApi;
    private final Provider<MessagingApi> messagingApi;

    private GroupChatSubjectActivityInjector(Provider<ContactsApi2> contactsApi,
            Provider<MessagingApi> messagingApi) {
        if (!$assertionsDisabled && contactsApi == null) throw new AssertionError();
        this.contactsApi = contactsApi;
        if (!$assertionsDisabled && messagingApi == null) throw new AssertionError();
        this.messagingApi = messagingApi;
    }

    public static MembersInjector<GroupChatSubjectActivity> create(Provider<ContactsApi2> contactsApi,
            Provider<MessagingApi> messagingApi) {
        return new GroupChatSubjectActivityInjector(contactsApi, messagingApi);
    }

    @Override
    public final void injectMembers(GroupChatSubjectActivity instance) {
        // A null activity is rejected before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // These direct writes need the fields to be non-private on the activity.
        instance.contactsApi = this.contactsApi.get();
        instance.messagingApi = this.messagingApi.get();
    }

    static {
        $assertionsDisabled = true;
    }
}
