package com.meldalio.joyn.messaging.chat.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.joyn.notifications.ChatNotificationManager;

/**
 * Fills the injected fields of GroupChatActivity from seven providers. Each provider is queried
 * again on every injectMembers call.
 */
public final class GroupChatActivityInjector implements MembersInjector<GroupChatActivity> {
    private static final boolean $assertionsDisabled;
    private final Provider<MultiClientController> multiClientController;
    private final Provider<ContactsApi2> contactsApi;
    private final Provider<ChatManager> chatManager;
    private final Provider<MessagingApi> messagingApi;
    private final Provider<MessagingApi3> messagingCapabilities;
    private final Provider<EmojiManager> mediaMenu;
    private final Provider<ChatNotificationManager> notificationManager;

    private GroupChatActivityInjector(Provider<MultiClientController> multiClientController,
            Provider<ContactsApi2> contactsApi, Provider<ChatManager> chatManager,
            Provider<MessagingApi> messagingApi, Provider<MessagingApi3> messagingCapabilities,
            Provider<EmojiManager> mediaMenu, Provider<ChatNotificationManager> notificationManager) {
        // $assertionsDisabled is set to true in the static block, so these null checks never
        // throw. A null provider is stored and only fails later, when injectMembers calls get() on
        // it.
        if (!$assertionsDisabled && multiClientController == null) throw new AssertionError();
        this.multiClientController = multiClientController;
        if (!$assertionsDisabled && contactsApi == null) throw new AssertionError();
        this.contactsApi = contactsApi;
        if (!$assertionsDisabled && chatManager == null) throw new AssertionError();
        this.chatManager = chatManager;
        if (!$assertionsDisabled && messagingApi == null) throw new AssertionError();
        this.messagingApi = messagingApi;
        if (!$assertionsDisabled && messagingCapabilities == null) throw new AssertionError();
        this.messagingCapabilities = messagingCapabilities;
        if (!$assertionsDisabled && mediaMenu == null) throw new AssertionError();
        this.mediaMenu = mediaMenu;
        if (!$assertionsDisabled && notificationManager == null) throw new AssertionError();
        this.notificationManager = notificationManager;
    }

    /**
     * Factory entry point. Arguments are forwarded in the same order to the private constructor.
     */
    public static MembersInjector<GroupChatActivity> create(Provider<MultiClientController> multiClientController,
            Provider<ContactsApi2> contactsApi,
            Provider<ChatManager> chatManager,
            Provider<MessagingApi> messagingApi,
            Provider<MessagingApi3> messagingCapabilities,
            Provider<EmojiManager> mediaMenu,
            Provider<ChatNotificationManager> notificationManager) {
        return new GroupChatActivityInjector(multiClientController, contactsApi, chatManager, messagingApi, messagingCapabilities, mediaMenu, notificationManager);
    }

    @Override
    public final void injectMembers(GroupChatActivity instance) {
        // Injecting into null fails right away with a message, before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.multiClientController = this.multiClientController.get();
        instance.contactsApi = this.contactsApi.get();
        instance.chatManager = this.chatManager.get();
        instance.messagingApi = this.messagingApi.get();
        // Field names differ from provider names: messagingCapabilities feeds messageService,
        // mediaMenu feeds mediaMenuHelper, and notificationManager feeds notifier.
        instance.messageService = this.messagingCapabilities.get();
        instance.mediaMenuHelper = this.mediaMenu.get();
        instance.notifier = this.notificationManager.get();
    }

    static {
        // Fixed at true, which turns off every assertion check in the constructor.
        $assertionsDisabled = true;
    }
}
