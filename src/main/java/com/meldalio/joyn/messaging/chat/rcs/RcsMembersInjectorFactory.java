package com.meldalio.joyn.messaging.chat.rcs;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills nine fields of RcsChatController from providers. The provider field names do not match the
 * fields they fill: messagingApiProvider fills groupChatStore, and messagingProvider fills
 * fileTransferApi. The assignments in injectMembers are the only record of the wiring.
 */
public final class RcsMembersInjectorFactory implements MembersInjector<RcsChatController> {

    /**
     * Because this is true, every assert in the constructor passes, even with assertions enabled.
     * A null provider is stored as given and fails only when injectMembers calls get() on it.
     */
    private static final boolean $assertionsOff = true;

    private final Provider<MessagingApi> messagingApiProvider;

    private final Provider<ChatNotificationManager> notificationManagerProvider;

    private final Provider<AlternativeMessagingManager> alternativeMessagingManagerProvider;

    private final Provider<ContactsApi2> contactsManagerProvider;

    private final Provider<ContactBlockingManager> contactsApiProvider;

    private final Provider<MessagingApi3> messagingSessionProvider;

    private final Provider<FileTransferUtils> messagingProvider;

    private final Provider<Picasso> picassoProvider;

    private final Provider<MessagingApi2> messagingServiceProvider;

    /**
     * Each parameter has a different Provider type argument, so passing arguments in the wrong
     * order fails to compile. The parameter order here must stay identical to create.
     */
    private RcsMembersInjectorFactory(
            Provider<ChatNotificationManager> notificationManagerProvider,
            Provider<AlternativeMessagingManager> alternativeMessagingManagerProvider,
            Provider<ContactsApi2> contactsManagerProvider,
            Provider<ContactBlockingManager> contactsApiProvider,
            Provider<MessagingApi> messagingApiProvider,
            Provider<MessagingApi3> messagingSessionProvider,
            Provider<Picasso> picassoProvider,
            Provider<MessagingApi2> messagingServiceProvider,
            Provider<FileTransferUtils> messagingProvider) {
        assert $assertionsOff || notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
        assert $assertionsOff || alternativeMessagingManagerProvider != null;
        this.alternativeMessagingManagerProvider = alternativeMessagingManagerProvider;
        assert $assertionsOff || contactsManagerProvider != null;
        this.contactsManagerProvider = contactsManagerProvider;
        assert $assertionsOff || contactsApiProvider != null;
        this.contactsApiProvider = contactsApiProvider;
        assert $assertionsOff || messagingApiProvider != null;
        this.messagingApiProvider = messagingApiProvider;
        assert $assertionsOff || messagingSessionProvider != null;
        this.messagingSessionProvider = messagingSessionProvider;
        assert $assertionsOff || picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert $assertionsOff || messagingServiceProvider != null;
        this.messagingServiceProvider = messagingServiceProvider;
        assert $assertionsOff || messagingProvider != null;
        this.messagingProvider = messagingProvider;
    }

    /**
     * Callers obtain instances only through this method because the constructor is private.
     */
    public static MembersInjector<RcsChatController> create(
            Provider<ChatNotificationManager> notificationManagerProvider,
            Provider<AlternativeMessagingManager> alternativeMessagingManagerProvider,
            Provider<ContactsApi2> contactsManagerProvider,
            Provider<ContactBlockingManager> contactsApiProvider,
            Provider<MessagingApi> messagingApiProvider,
            Provider<MessagingApi3> messagingSessionProvider,
            Provider<Picasso> picassoProvider,
            Provider<MessagingApi2> messagingServiceProvider,
            Provider<FileTransferUtils> messagingProvider) {
        return new RcsMembersInjectorFactory(
                notificationManagerProvider,
                alternativeMessagingManagerProvider,
                contactsManagerProvider,
                contactsApiProvider,
                messagingApiProvider,
                messagingSessionProvider,
                picassoProvider,
                messagingServiceProvider,
                messagingProvider);
    }

    @Override
    public final void injectMembers(RcsChatController instance) {
        // Checked before any field is written, so a null instance never leaves a partly injected
        // object.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() runs on every injection. Whether two controllers share an instance depends on each
        // provider's scope.
        instance.notifier = notificationManagerProvider.get();
        instance.alternativeManager = alternativeMessagingManagerProvider.get();
        instance.contactsManager = contactsManagerProvider.get();
        instance.contactRegistry = contactsApiProvider.get();
        instance.groupChatStore = messagingApiProvider.get();
        instance.historyStore = messagingSessionProvider.get();
        instance.imageLoader = picassoProvider.get();
        instance.messagingApi = messagingServiceProvider.get();
        instance.fileTransferApi = messagingProvider.get();
    }
}
