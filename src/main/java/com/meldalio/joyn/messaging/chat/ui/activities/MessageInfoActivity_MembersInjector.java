/*
 * Dagger members injector for MessageInfoActivity; create wraps a provider and each injectMembers
 * call reads a value from it into the activity.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

/**
 * Injects the MessagingApi3 instance into MessageInfoActivity.messagingApi.
 */
public final class MessageInfoActivity_MembersInjector implements dagger.MembersInjector<MessageInfoActivity> {
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<MessagingApi3> messagingApiProvider;

    static {
        // Always true, so the constructor's null check is skipped and a null provider is stored
        // without error.
        $assertionsDisabled = true;
    }

    private MessageInfoActivity_MembersInjector(javax.inject.Provider<MessagingApi3> messagingApiProvider) {
        if ($assertionsDisabled || messagingApiProvider != null) {
            this.messagingApiProvider = messagingApiProvider;
            return;
        }
        throw new AssertionError();
    }

    public static dagger.MembersInjector<MessageInfoActivity> create(javax.inject.Provider<MessagingApi3> messagingApiProvider) {
        return new MessageInfoActivity_MembersInjector(messagingApiProvider);
    }

    @Override
    public final void injectMembers(MessageInfoActivity messageInfoActivity) {
        // A null activity throws NullPointerException before the provider is consulted.
        if (messageInfoActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is read on each call, not cached at construction.
        messageInfoActivity.messagingApi = this.messagingApiProvider.get();
    }
}
