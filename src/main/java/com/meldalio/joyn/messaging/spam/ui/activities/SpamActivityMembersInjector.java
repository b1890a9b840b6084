/*
 * Dagger members injector that fills SpamActivity's injected fields, including ones it inherits
 * from the chat base classes. It holds one Provider per dependency, all handed in through create.
 * injectMembers passes most of them to the static helpers of the ChatActivity and
 * ChatOne2OneActivity injectors, then sets SpamActivity's own two fields from get(). The order
 * follows the class hierarchy: base chat fields first, then one-to-one fields, then the spam
 * fields. The ContactsApi2 and ContactBlockingManager providers each serve both an inherited field
 * and a field declared in SpamActivity.
 */
package com.meldalio.joyn.messaging.spam.ui.activities;

import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatActivityMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivityMembersInjector;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SpamActivityMembersInjector implements MembersInjector<SpamActivity> {

    /**
     * Serves both the inherited ContactsApi field, through injectContactsApi, and SpamActivity's
     * own contactNameResolver.
     */
    private final Provider<ContactsApi2> contactsService;

    /**
     * Also handed to the one-to-one injectContactRepository, and called again for the contacts
     * field.
     */
    private final Provider<ContactBlockingManager> contacts;

    /**
     * Private, so instances come only from create, which forwards its thirteen providers in this
     * same order.
     */
    private SpamActivityMembersInjector(final Provider<MultiClientController> multiClientController,
                                        final Provider<ContactsApi2> contactsService,
                                        final Provider<ChatManager> chatManager,
                                        final Provider<MessagingApi> messagingService,
                                        final Provider<MessagingApi3> chatService,
                                        final Provider<EmojiManager> mediaMenu,
                                        final Provider<ChatNotificationManager> notificationManager,
                                        final Provider<ContactsApi> contactsRepository,
                                        final Provider<CapabilityManager> rcsService,
                                        final Provider<CallStateController> gsmCallService,
                                        final Provider<AlternativeMessagingManager> alternativeMessagingManager,
                                        final Provider<ContactBlockingManager> contacts,
                                        final Provider<IpCallNotifier> ipCallManager) {
        // Because assertionsDisabled is the constant true, none of these null checks can throw; a
        // null provider is stored as is, and contacts or contactsService would then fail only when
        // injectMembers calls get() on it.
        if (!assertionsDisabled && multiClientController == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && contactsService == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && chatManager == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && messagingService == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && chatService == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && mediaMenu == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && notificationManager == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && contactsRepository == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && rcsService == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && gsmCallService == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && alternativeMessagingManager == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && contacts == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && ipCallManager == null) {
            throw new AssertionError();
        }
        // Only the providers are stored here; nothing is obtained from them until injectMembers
        // runs, and each call to it reads them again.
        this.multiClientController = multiClientController;
        this.contactsService = contactsService;
        this.chatManager = chatManager;
        this.messagingService = messagingService;
        this.chatService = chatService;
        this.mediaMenu = mediaMenu;
        this.notificationManager = notificationManager;
        this.contactsRepository = contactsRepository;
        this.rcsService = rcsService;
        this.gsmCallService = gsmCallService;
        this.alternativeMessagingManager = alternativeMessagingManager;
        this.contacts = contacts;
        this.ipCallManager = ipCallManager;
    }

    @Override
    public final void injectMembers(SpamActivity instance) {
        // A null activity is rejected before any field or provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited fields are filled base class first: these seven belong to the ChatActivity
        // level and are each handed the provider itself.
        ChatActivityMembersInjector.injectMultiClientController(instance, multiClientController);
        ChatActivityMembersInjector.injectContactsApi(instance, contactsService);
        ChatActivityMembersInjector.injectChatManager(instance, chatManager);
        ChatActivityMembersInjector.injectMessagingApi(instance, messagingService);
        ChatActivityMembersInjector.injectMessageService(instance, chatService);
        ChatActivityMembersInjector.injectMediaMenuHelper(instance, mediaMenu);
        ChatActivityMembersInjector.injectNotifier(instance, notificationManager);
        // These six belong to the ChatOne2OneActivity level; the contacts provider passed here is
        // read again below for SpamActivity's own field.
        ChatOne2OneActivityMembersInjector.injectContactApi(instance, contactsRepository);
        ChatOne2OneActivityMembersInjector.injectCapabilityApi(instance, rcsService);
        ChatOne2OneActivityMembersInjector.injectCallApi(instance, gsmCallService);
        ChatOne2OneActivityMembersInjector.injectMessagingManager(instance, alternativeMessagingManager);
        ChatOne2OneActivityMembersInjector.injectContactRepository(instance, contacts);
        ChatOne2OneActivityMembersInjector.injectIpCallManager(instance, ipCallManager);
        // SpamActivity's own two fields come last and, unlike the inherited ones, are set directly
        // from get().
        instance.contactNameResolver = contactsService.get();
        instance.contacts = contacts.get();
    }

    /**
     * Static factory and the only way to build this injector. The thirteen provider types are all
     * distinct, so passing two arguments in the wrong order fails to compile.
     */
    public static MembersInjector<SpamActivity> create(final Provider<MultiClientController> multiClientController,
                                                       final Provider<ContactsApi2> contactsService,
                                                       final Provider<ChatManager> chatManager,
                                                       final Provider<MessagingApi> messagingService,
                                                       final Provider<MessagingApi3> chatService,
                                                       final Provider<EmojiManager> mediaMenu,
                                                       final Provider<ChatNotificationManager> notificationManager,
                                                       final Provider<ContactsApi> contactsRepository,
                                                       final Provider<CapabilityManager> rcsService,
                                                       final Provider<CallStateController> gsmCallService,
                                                       final Provider<AlternativeMessagingManager> alternativeMessagingManager,
                                                       final Provider<ContactBlockingManager> contacts,
                                                       final Provider<IpCallNotifier> ipCallManager) {
        return new SpamActivityMembersInjector(multiClientController,
                contactsService,
                chatManager,
                messagingService,
                chatService,
                mediaMenu,
                notificationManager,
                contactsRepository,
                rcsService,
                gsmCallService,
                alternativeMessagingManager,
                contacts,
                ipCallManager);
    }

    /**
     * Fixed at true, which turns every null check in the constructor into a no-op.
     */
    private static final boolean assertionsDisabled = true;

    /**
     * Providers used only for inherited fields; each is passed unchanged to one static helper in
     * injectMembers.
     */
    private final Provider<MultiClientController> multiClientController;

    private final Provider<ChatManager> chatManager;

    private final Provider<MessagingApi> messagingService;

    private final Provider<MessagingApi3> chatService;

    private final Provider<EmojiManager> mediaMenu;

    private final Provider<ChatNotificationManager> notificationManager;

    private final Provider<ContactsApi> contactsRepository;

    private final Provider<CapabilityManager> rcsService;

    private final Provider<CallStateController> gsmCallService;

    private final Provider<AlternativeMessagingManager> alternativeMessagingManager;

    private final Provider<IpCallNotifier> ipCallManager;

}
