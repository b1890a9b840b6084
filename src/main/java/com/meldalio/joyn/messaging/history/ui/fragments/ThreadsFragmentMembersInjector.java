package com.meldalio.joyn.messaging.history.ui.fragments;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills six HistoryFragment fields, each from its own provider, and calls every provider on each
 * injectMembers call.
 */
public final class ThreadsFragmentMembersInjector implements MembersInjector<HistoryFragment> {

    private final Provider<MultiClientController> multiClientControllerProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<ChatNotificationManager> notificationsProvider;
    private final Provider<ContactBlockingManager> contactsProvider;
    private final Provider<MessagingApi> messagingProvider;
    private final Provider<MessagingApi3> messagingSessionProvider;

    private ThreadsFragmentMembersInjector(
            Provider<MultiClientController> multiClientControllerProvider,
            Provider<ChatManager> chatManagerProvider,
            Provider<ChatNotificationManager> notificationsProvider,
            Provider<ContactBlockingManager> contactsProvider,
            Provider<MessagingApi> messagingProvider,
            Provider<MessagingApi3> messagingSessionProvider) {
        // Every provider must be non-null; these checks are Java asserts and run only when
        // assertions are enabled.
        assert multiClientControllerProvider != null;
        this.multiClientControllerProvider = multiClientControllerProvider;
        assert chatManagerProvider != null;
        this.chatManagerProvider = chatManagerProvider;
        assert notificationsProvider != null;
        this.notificationsProvider = notificationsProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert messagingProvider != null;
        this.messagingProvider = messagingProvider;
        assert messagingSessionProvider != null;
        this.messagingSessionProvider = messagingSessionProvider;
    }

    /**
     * The constructor is private, so this factory is the only way to build an injector.
     */
    public static MembersInjector<HistoryFragment> create(
            Provider<MultiClientController> multiClientControllerProvider,
            Provider<ChatManager> chatManagerProvider,
            Provider<ChatNotificationManager> notificationsProvider,
            Provider<ContactBlockingManager> contactsProvider,
            Provider<MessagingApi> messagingProvider,
            Provider<MessagingApi3> messagingSessionProvider) {
        return new ThreadsFragmentMembersInjector(
                multiClientControllerProvider, chatManagerProvider, notificationsProvider,
                contactsProvider, messagingProvider, messagingSessionProvider);
    }

    @Override
    public void injectMembers(HistoryFragment instance) {
        // A null target fails at once with an explicit message rather than at the first field
        // write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get() is called exactly once per injection; whether it returns a shared
        // or a new object depends on the provider.
        instance.multiClientController = multiClientControllerProvider.get();
        instance.chatManager = chatManagerProvider.get();
        instance.notificationManager = notificationsProvider.get();
        instance.contactsProvider = contactsProvider.get();
        // The field names differ from the provider names: chatUtils gets the MessagingApi and
        // chatActions gets the MessagingApi3.
        instance.chatUtils = messagingProvider.get();
        instance.chatActions = messagingSessionProvider.get();
    }
}
