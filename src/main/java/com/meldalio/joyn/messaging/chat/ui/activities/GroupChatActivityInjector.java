/*
 * Dagger members injector that fills seven dependency fields of a GroupChatActivity from the
 * providers handed to create. The factory stores the providers once. Each injectMembers call then
 * asks every provider for a value and writes it straight into the activity's non-private fields.
 * The activity must therefore exist before injection, and its fields stay unset until
 * injectMembers runs.
 */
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

public final class GroupChatActivityInjector implements MembersInjector<GroupChatActivity> {
    /**
     * Fixed at true by the static block, so the constructor's null checks on providers are
     * skipped. A null provider surfaces only when injectMembers calls get on it.
     */
    private static final boolean $assertionsDisabled;
    private final Provider<MultiClientController> multiClientController;
    private final Provider<ContactsApi2> contactsApi;
    private final Provider<ChatManager> chatManager;
    private final Provider<MessagingApi> messagingApi;
    private final Provider<MessagingApi3> messageService;
    private final Provider<EmojiManager> mediaMenuHelper;
    private final Provider<ChatNotificationManager> notifier;

    private GroupChatActivityInjector(Provider<MultiClientController> multiClientController,
            Provider<ContactsApi2> contactsApi, Provider<ChatManager> chatManager,
            Provider<MessagingApi> messagingApi, Provider<MessagingApi3> messageService,
            Provider<EmojiManager> mediaMenuHelper, Provider<ChatNotificationManager> notifier) {
        if (!$assertionsDisabled && multiClientController == null) throw new AssertionError();
        this.multiClientController = multiClientController;
        if (!$assertionsDisabled && contactsApi == null) throw new AssertionError();
        this.contactsApi = contactsApi;
        if (!$assertionsDisabled && chatManager == null) throw new AssertionError();
        this.chatManager = chatManager;
        if (!$assertionsDisabled && messagingApi == null) throw new AssertionError();
        this.messagingApi = messagingApi;
        if (!$assertionsDisabled && messageService == null) throw new AssertionError();
        this.messageService = messageService;
        if (!$assertionsDisabled && mediaMenuHelper == null) throw new AssertionError();
        this.mediaMenuHelper = mediaMenuHelper;
        if (!$assertionsDisabled && notifier == null) throw new AssertionError();
        this.notifier = notifier;
    }

    /**
     * Only way to build the injector, since the constructor is private. The argument order must
     * match the constructor's parameter order.
     */
    public static MembersInjector<GroupChatActivity> create(Provider<MultiClientController> multiClientController,
            Provider<ContactsApi2> contactsApi,
            Provider<ChatManager> chatManager,
            Provider<MessagingApi> messagingApi,
            Provider<MessagingApi3> messageService,
            Provider<EmojiManager> mediaMenuHelper,
            Provider<ChatNotificationManager> notifier) {
        return new GroupChatActivityInjector(multiClientController, contactsApi, chatManager, messagingApi, messageService, mediaMenuHelper, notifier);
    }

    @Override
    public final void injectMembers(GroupChatActivity instance) {
        // A null activity fails fast with a message, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Provider.get is called on every injection, so whether two activities share an instance
        // depends on how each provider is bound.
        instance.multiClientController = this.multiClientController.get();
        instance.contactsApi = this.contactsApi.get();
        instance.chatManager = this.chatManager.get();
        instance.messagingApi = this.messagingApi.get();
        instance.messageService = this.messageService.get();
        instance.mediaMenuHelper = this.mediaMenuHelper.get();
        instance.notifier = this.notifier.get();
    }

    static {
        // Set unconditionally, so assertions stay off whatever JVM flags are given.
        $assertionsDisabled = true;
    }
}
