/*
 * Dagger members injector for RcsChatController. The create method stores one javax.inject
 * Provider per dependency. injectMembers then calls each provider's get and writes the result into
 * the matching field of the given controller. Nothing is fetched until injectMembers runs, so each
 * injection asks the providers again; whether that yields a shared object or a new one depends on
 * the provider. The controller must already exist, and the fields are written in a fixed order
 * with no checks on the values the providers return.
 */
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
 * Fills nine fields of RcsChatController from providers.
 */
public final class RcsMembersInjectorFactory implements MembersInjector<RcsChatController> {

    /**
     * Because this flag is true, every assert in the constructor passes whatever the provider is.
     * A null provider is therefore stored and only fails with NullPointerException when
     * injectMembers calls get on it.
     */
    private static final boolean $assertionsOff = true;

    private final Provider<MessagingApi> groupChatStoreProvider;

    private final Provider<ChatNotificationManager> notifierProvider;

    private final Provider<AlternativeMessagingManager> alternativeManagerProvider;

    private final Provider<ContactsApi2> contactsManagerProvider;

    private final Provider<ContactBlockingManager> contactRegistryProvider;

    private final Provider<MessagingApi3> historyStoreProvider;

    private final Provider<FileTransferUtils> fileTransferApiProvider;

    private final Provider<Picasso> imageLoaderProvider;

    private final Provider<MessagingApi2> messagingApiProvider;

    /**
     * The constructor is private, so instances come only from create. Its parameter order matches
     * create and differs from the order in which the fields are declared.
     */
    private RcsMembersInjectorFactory(
            Provider<ChatNotificationManager> notifierProvider,
            Provider<AlternativeMessagingManager> alternativeManagerProvider,
            Provider<ContactsApi2> contactsManagerProvider,
            Provider<ContactBlockingManager> contactRegistryProvider,
            Provider<MessagingApi> groupChatStoreProvider,
            Provider<MessagingApi3> historyStoreProvider,
            Provider<Picasso> imageLoaderProvider,
            Provider<MessagingApi2> messagingApiProvider,
            Provider<FileTransferUtils> fileTransferApiProvider) {
        assert $assertionsOff || notifierProvider != null;
        this.notifierProvider = notifierProvider;
        assert $assertionsOff || alternativeManagerProvider != null;
        this.alternativeManagerProvider = alternativeManagerProvider;
        assert $assertionsOff || contactsManagerProvider != null;
        this.contactsManagerProvider = contactsManagerProvider;
        assert $assertionsOff || contactRegistryProvider != null;
        this.contactRegistryProvider = contactRegistryProvider;
        assert $assertionsOff || groupChatStoreProvider != null;
        this.groupChatStoreProvider = groupChatStoreProvider;
        assert $assertionsOff || historyStoreProvider != null;
        this.historyStoreProvider = historyStoreProvider;
        assert $assertionsOff || imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
        assert $assertionsOff || messagingApiProvider != null;
        this.messagingApiProvider = messagingApiProvider;
        assert $assertionsOff || fileTransferApiProvider != null;
        this.fileTransferApiProvider = fileTransferApiProvider;
    }

    /**
     * Static entry point that takes the nine providers in the same order as the private
     * constructor. Each parameter has a distinct type, so passing them in the wrong order is
     * rejected at compile time.
     */
    public static MembersInjector<RcsChatController> create(
            Provider<ChatNotificationManager> notifierProvider,
            Provider<AlternativeMessagingManager> alternativeManagerProvider,
            Provider<ContactsApi2> contactsManagerProvider,
            Provider<ContactBlockingManager> contactRegistryProvider,
            Provider<MessagingApi> groupChatStoreProvider,
            Provider<MessagingApi3> historyStoreProvider,
            Provider<Picasso> imageLoaderProvider,
            Provider<MessagingApi2> messagingApiProvider,
            Provider<FileTransferUtils> fileTransferApiProvider) {
        return new RcsMembersInjectorFactory(
                notifierProvider,
                alternativeManagerProvider,
                contactsManagerProvider,
                contactRegistryProvider,
                groupChatStoreProvider,
                historyStoreProvider,
                imageLoaderProvider,
                messagingApiProvider,
                fileTransferApiProvider);
    }

    @Override
    public final void injectMembers(RcsChatController instance) {
        // A null controller fails at once with an explicit message, rather than on the first field
        // write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field receives whatever its provider's get returns at this moment. The fields are
        // written directly, so none of them can be private in RcsChatController.
        instance.notifier = notifierProvider.get();
        instance.alternativeManager = alternativeManagerProvider.get();
        instance.contactsManager = contactsManagerProvider.get();
        instance.contactRegistry = contactRegistryProvider.get();
        instance.groupChatStore = groupChatStoreProvider.get();
        instance.historyStore = historyStoreProvider.get();
        instance.imageLoader = imageLoaderProvider.get();
        instance.messagingApi = messagingApiProvider.get();
        instance.fileTransferApi = fileTransferApiProvider.get();
    }
}
