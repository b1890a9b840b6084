/*
 * Dagger members injector that fills six dependency fields of a HistoryFragment from providers.
 * The static create factory stores one provider per field, and injectMembers calls get on each
 * provider and assigns the results to the fragment's package-visible fields. Injection therefore
 * has to happen before the fragment touches any of those fields. A null fragment is rejected with
 * a NullPointerException before any provider is asked for a value.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ThreadsFragmentMembersInjector implements MembersInjector<HistoryFragment> {

    /**
     * Each provider feeds exactly one fragment field of the same type, matched by position in
     * create and in the constructor.
     */
    private final Provider<MultiClientController> multiClientControllerProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<ChatNotificationManager> notificationManagerProvider;
    private final Provider<ContactBlockingManager> contactsProvider;
    private final Provider<MessagingApi> chatUtilsProvider;
    private final Provider<MessagingApi3> chatActionsProvider;

    /**
     * Private, so instances come only from create. The asserts run only when JVM assertions are
     * enabled. Otherwise a null provider is stored and fails later, when injectMembers calls get
     * on it.
     */
    private ThreadsFragmentMembersInjector(
            Provider<MultiClientController> multiClientControllerProvider,
            Provider<ChatManager> chatManagerProvider,
            Provider<ChatNotificationManager> notificationManagerProvider,
            Provider<ContactBlockingManager> contactsProvider,
            Provider<MessagingApi> chatUtilsProvider,
            Provider<MessagingApi3> chatActionsProvider) {
        assert multiClientControllerProvider != null;
        this.multiClientControllerProvider = multiClientControllerProvider;
        assert chatManagerProvider != null;
        this.chatManagerProvider = chatManagerProvider;
        assert notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert chatUtilsProvider != null;
        this.chatUtilsProvider = chatUtilsProvider;
        assert chatActionsProvider != null;
        this.chatActionsProvider = chatActionsProvider;
    }

    /**
     * Passes the providers through in the same order the constructor takes them. Swapping two of
     * the same type would compile but inject the wrong dependency.
     */
    public static MembersInjector<HistoryFragment> create(
            Provider<MultiClientController> multiClientControllerProvider,
            Provider<ChatManager> chatManagerProvider,
            Provider<ChatNotificationManager> notificationManagerProvider,
            Provider<ContactBlockingManager> contactsProvider,
            Provider<MessagingApi> chatUtilsProvider,
            Provider<MessagingApi3> chatActionsProvider) {
        return new ThreadsFragmentMembersInjector(
                multiClientControllerProvider, chatManagerProvider, notificationManagerProvider,
                contactsProvider, chatUtilsProvider, chatActionsProvider);
    }

    /**
     * Calls get on every provider on each injection. Whether two fragments share a dependency
     * instance depends on how each provider is scoped, not on this method.
     */
    @Override
    public void injectMembers(HistoryFragment instance) {
        // Checked first, so a null fragment never causes any provider to create a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.multiClientController = multiClientControllerProvider.get();
        instance.chatManager = chatManagerProvider.get();
        instance.notificationManager = notificationManagerProvider.get();
        instance.contactsProvider = contactsProvider.get();
        instance.chatUtils = chatUtilsProvider.get();
        instance.chatActions = chatActionsProvider.get();
    }
}
