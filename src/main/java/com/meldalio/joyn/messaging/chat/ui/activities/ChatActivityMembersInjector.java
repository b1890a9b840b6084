/*
 * Copies dependencies into a BaseChatActivity's fields. The injector holds one provider per field,
 * and instances are built only through create. injectMembers calls get on every stored provider in
 * a fixed order and assigns each result directly to the matching activity field, so those fields
 * must be reachable from this package. The static inject methods do the same for a single field,
 * taking the provider as an argument instead of using stored state.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.joyn.notifications.ChatNotificationManager;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Dagger members injector for BaseChatActivity, filling seven fields from providers.
 */
public final class ChatActivityMembersInjector implements MembersInjector<BaseChatActivity> {
    private static final boolean ASSERTIONS_DISABLED = true;
    /**
     * There is one provider per injected field; all are final and set once in the constructor, so
     * a given injector keeps reading from the same sources.
     */
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<MultiClientController> multiClientControllerProvider;
    private final Provider<ChatNotificationManager> notifierProvider;
    private final Provider<MessagingApi> messagingApiProvider;
    private final Provider<MessagingApi3> messageServiceProvider;
    private final Provider<EmojiManager> mediaMenuHelperProvider;

    /**
     * The constructor is private, so instances come only from create. Its parameter order differs
     * from the order the fields are declared in, so callers must follow this signature rather than
     * the field list.
     */
    private ChatActivityMembersInjector(Provider<MultiClientController> multiClientController, Provider<ContactsApi2> contactsApi, Provider<ChatManager> chatManager, Provider<MessagingApi> messagingApi, Provider<MessagingApi3> messageService, Provider<EmojiManager> mediaMenuHelper, Provider<ChatNotificationManager> notifier) {
        if (!(ASSERTIONS_DISABLED || multiClientController != null)) {
            throw new AssertionError();
        }
        this.multiClientControllerProvider = multiClientController;
        if (!(ASSERTIONS_DISABLED || contactsApi != null)) {
            throw new AssertionError();
        }
        this.contactsApiProvider = contactsApi;
        if (!(ASSERTIONS_DISABLED || chatManager != null)) {
            throw new AssertionError();
        }
        this.chatManagerProvider = chatManager;
        if (!(ASSERTIONS_DISABLED || messagingApi != null)) {
            throw new AssertionError();
        }
        this.messagingApiProvider = messagingApi;
        if (!(ASSERTIONS_DISABLED || messageService != null)) {
            throw new AssertionError();
        }
        this.messageServiceProvider = messageService;
        if (!(ASSERTIONS_DISABLED || mediaMenuHelper != null)) {
            throw new AssertionError();
        }
        this.mediaMenuHelperProvider = mediaMenuHelper;
        if (!(ASSERTIONS_DISABLED || notifier != null)) {
            throw new AssertionError();
        }
        this.notifierProvider = notifier;
    }

    /**
     * This factory entry point passes its seven providers through unchanged, in the same
     * positional order the constructor expects.
     */
    public static MembersInjector<BaseChatActivity> create(Provider<MultiClientController> multiClientController, Provider<ContactsApi2> contactsApi, Provider<ChatManager> chatManager, Provider<MessagingApi> messagingApi, Provider<MessagingApi3> messageService, Provider<EmojiManager> mediaMenuHelper, Provider<ChatNotificationManager> notifier) {
        return new ChatActivityMembersInjector(multiClientController, contactsApi, chatManager, messagingApi, messageService, mediaMenuHelper, notifier);
    }

    @Override
    public final void injectMembers(BaseChatActivity baseChatActivity) {
        // A null target is rejected with a message before any provider is asked for a value, so a
        // null activity causes no provider lookups.
        if (baseChatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get is called once per injection. If one throws, the fields assigned
        // before it keep their new values and the later fields stay as they were.
        baseChatActivity.multiClientController = this.multiClientControllerProvider.get();
        baseChatActivity.contactsApi = this.contactsApiProvider.get();
        baseChatActivity.chatManager = this.chatManagerProvider.get();
        baseChatActivity.messagingApi = this.messagingApiProvider.get();
        baseChatActivity.messageService = this.messageServiceProvider.get();
        baseChatActivity.mediaMenuHelper = this.mediaMenuHelperProvider.get();
        baseChatActivity.notifier = this.notifierProvider.get();
    }

    /**
     * Each static inject method sets one field from the provider it is given. Unlike injectMembers
     * it has no explicit null check on the activity, so a null target fails at the field write
     * with a plain NullPointerException.
     */
    public static void injectMultiClientController(BaseChatActivity baseChatActivity, Provider<MultiClientController> multiClientController) {
        baseChatActivity.multiClientController = multiClientController.get();
    }

    public static void injectContactsApi(BaseChatActivity baseChatActivity, Provider<ContactsApi2> contactsApi) {
        baseChatActivity.contactsApi = contactsApi.get();
    }

    public static void injectChatManager(BaseChatActivity baseChatActivity, Provider<ChatManager> chatManager) {
        baseChatActivity.chatManager = chatManager.get();
    }

    public static void injectMessagingApi(BaseChatActivity baseChatActivity, Provider<MessagingApi> messagingApi) {
        baseChatActivity.messagingApi = messagingApi.get();
    }

    public static void injectMessageService(BaseChatActivity baseChatActivity, Provider<MessagingApi3> messageService) {
        baseChatActivity.messageService = messageService.get();
    }

    public static void injectMediaMenuHelper(BaseChatActivity baseChatActivity, Provider<EmojiManager> mediaMenuHelper) {
        baseChatActivity.mediaMenuHelper = mediaMenuHelper.get();
    }

    public static void injectNotifier(BaseChatActivity baseChatActivity, Provider<ChatNotificationManager> notifier) {
        baseChatActivity.notifier = notifier.get();
    }
}
