/*
 * Dagger members injector for GroupChatDetailsViewModel. create builds it from two providers, and
 * injectMembers fills the view model's chatApi and chatManager fields. Each injectMembers call
 * asks both providers again, so the view model gets whatever instances they return at that moment.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupChatDetailsViewModelMembersInjector implements MembersInjector<GroupChatDetailsViewModel> {
    private static final boolean $assertionsOff;
    private final Provider<MessagingApi> chatServiceProvider;
    private final Provider<ChatManager> chatManagerProvider;

    static {
        // Because the flag is set true here, the constructor's null checks on the providers never
        // throw.
        $assertionsOff = true;
    }

    private GroupChatDetailsViewModelMembersInjector(Provider<MessagingApi> chatServiceProvider, Provider<ChatManager> chatManagerProvider) {
        if (!$assertionsOff && chatServiceProvider == null) {
            throw new AssertionError();
        } else {
            this.chatServiceProvider = chatServiceProvider;
            if (!$assertionsOff && chatManagerProvider == null) {
                throw new AssertionError();
            } else {
                this.chatManagerProvider = chatManagerProvider;
            }
        }
    }

    public static MembersInjector<GroupChatDetailsViewModel> create(Provider<MessagingApi> chatServiceProvider, Provider<ChatManager> chatManagerProvider) {
        return new GroupChatDetailsViewModelMembersInjector(chatServiceProvider, chatManagerProvider);
    }

    @Override
    public final void injectMembers(GroupChatDetailsViewModel instance) {
        // A null target is rejected with NullPointerException before either provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.chatApi = this.chatServiceProvider.get();
            instance.chatManager = this.chatManagerProvider.get();
        }
    }
}
