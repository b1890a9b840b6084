package com.meldalio.joyn.messaging.chat.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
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

/**
 * Fills the injected fields of ChatOne2OneActivity from thirteen providers. Several provider names
 * do not match their types or target fields. The assignments in injectMembers give the real
 * mapping.
 */
public final class ChatOne2OneActivityMembersInjector implements MembersInjector<ChatOne2OneActivity> {
    private static final boolean $assertionsDisabled;
    private final Provider<MultiClientController> multiClientControllerProvider;
    private final Provider<EmojiManager> mediaMenuProvider;
    private final Provider<MessagingApi> messagingApiProvider;
    private final Provider<MessagingApi3> messagingCapabilityProvider;
    private final Provider<ContactBlockingManager> contactApiProvider;
    private final Provider<CapabilityManager> capabilityApiProvider;
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<IpCallNotifier> ipCallProvider;
    private final Provider<AlternativeMessagingManager> messagingServiceProvider;
    private final Provider<ContactsApi> notificationsProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<ChatNotificationManager> notifierProvider;
    private final Provider<CallStateController> callApiProvider;

    static {
        // Fixed to true, so every null test in the constructor short-circuits. A null provider is
        // stored without error and fails only when injectMembers calls get() on it.
        $assertionsDisabled = true;
    }

    /**
     * The parameter order differs from the field order. create passes its arguments in this same
     * order, so both signatures must change together.
     */
    private ChatOne2OneActivityMembersInjector(Provider<MultiClientController> multiClientControllerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi> messagingApiProvider, Provider<MessagingApi3> messagingCapabilityProvider, Provider<EmojiManager> mediaMenuProvider, Provider<ChatNotificationManager> notifierProvider, Provider<ContactsApi> notificationsProvider, Provider<CapabilityManager> capabilityApiProvider, Provider<CallStateController> callApiProvider, Provider<AlternativeMessagingManager> messagingServiceProvider, Provider<ContactBlockingManager> contactApiProvider, Provider<IpCallNotifier> ipCallProvider) {
        if ($assertionsDisabled || multiClientControllerProvider != null) {
            this.multiClientControllerProvider = multiClientControllerProvider;
            if ($assertionsDisabled || contactsApiProvider != null) {
                this.contactsApiProvider = contactsApiProvider;
                if ($assertionsDisabled || chatManagerProvider != null) {
                    this.chatManagerProvider = chatManagerProvider;
                    if ($assertionsDisabled || messagingApiProvider != null) {
                        this.messagingApiProvider = messagingApiProvider;
                        if ($assertionsDisabled || messagingCapabilityProvider != null) {
                            this.messagingCapabilityProvider = messagingCapabilityProvider;
                            if ($assertionsDisabled || mediaMenuProvider != null) {
                                this.mediaMenuProvider = mediaMenuProvider;
                                if ($assertionsDisabled || notifierProvider != null) {
                                    this.notifierProvider = notifierProvider;
                                    if ($assertionsDisabled || notificationsProvider != null) {
                                        this.notificationsProvider = notificationsProvider;
                                        if ($assertionsDisabled || capabilityApiProvider != null) {
                                            this.capabilityApiProvider = capabilityApiProvider;
                                            if ($assertionsDisabled || callApiProvider != null) {
                                                this.callApiProvider = callApiProvider;
                                                if ($assertionsDisabled || messagingServiceProvider != null) {
                                                    this.messagingServiceProvider = messagingServiceProvider;
                                                    if ($assertionsDisabled || contactApiProvider != null) {
                                                        this.contactApiProvider = contactApiProvider;
                                                        if ($assertionsDisabled || ipCallProvider != null) {
                                                            this.ipCallProvider = ipCallProvider;
                                                            return;
                                                        }
                                                        throw new AssertionError();
                                                    }
                                                    throw new AssertionError();
                                                }
                                                throw new AssertionError();
                                            }
                                            throw new AssertionError();
                                        }
                                        throw new AssertionError();
                                    }
                                    throw new AssertionError();
                                }
                                throw new AssertionError();
                            }
                            throw new AssertionError();
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    @Override
    public final void injectMembers(ChatOne2OneActivity instance) {
        // Gives a clear message instead of failing on the first field assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() runs once per injection, so whether instances are shared depends on each provider.
        instance.multiClientController = this.multiClientControllerProvider.get();
        instance.contactsApi = this.contactsApiProvider.get();
        instance.chatManager = this.chatManagerProvider.get();
        instance.messagingApi = this.messagingApiProvider.get();
        instance.messageService = this.messagingCapabilityProvider.get();
        instance.mediaMenuHelper = this.mediaMenuProvider.get();
        instance.notifier = this.notifierProvider.get();
        // notificationsProvider supplies ContactsApi into contactApi. contactApiProvider supplies
        // ContactBlockingManager into contactRepository.
        instance.contactApi = this.notificationsProvider.get();
        instance.capabilityApi = this.capabilityApiProvider.get();
        instance.callApi = this.callApiProvider.get();
        instance.messagingManager = this.messagingServiceProvider.get();
        instance.contactRepository = this.contactApiProvider.get();
        instance.ipCallManager = this.ipCallProvider.get();
    }

    /**
     * Entry point for building the injector. The arguments go to the private constructor
     * unchanged.
     */
    public static MembersInjector<ChatOne2OneActivity> create(Provider<MultiClientController> multiClientControllerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi> messagingApiProvider, Provider<MessagingApi3> messagingCapabilityProvider, Provider<EmojiManager> mediaMenuProvider, Provider<ChatNotificationManager> notifierProvider, Provider<ContactsApi> notificationsProvider, Provider<CapabilityManager> capabilityApiProvider, Provider<CallStateController> callApiProvider, Provider<AlternativeMessagingManager> messagingServiceProvider, Provider<ContactBlockingManager> contactApiProvider, Provider<IpCallNotifier> ipCallProvider) {
        return new ChatOne2OneActivityMembersInjector(multiClientControllerProvider, contactsApiProvider, chatManagerProvider, messagingApiProvider, messagingCapabilityProvider, mediaMenuProvider, notifierProvider, notificationsProvider, capabilityApiProvider, callApiProvider, messagingServiceProvider, contactApiProvider, ipCallProvider);
    }

    /**
     * Sets only contactApi, from the ContactsApi provider. Like the helpers below, it neither
     * checks instance for null nor touches other fields.
     */
    public static void injectContactsApi(ChatOne2OneActivity instance, Provider<ContactsApi> notificationsProvider) {
        instance.contactApi = notificationsProvider.get();
    }

    /**
     * Despite the method name, this sets capabilityApi from the CapabilityManager provider.
     */
    public static void injectSettingsApi(ChatOne2OneActivity instance, Provider<CapabilityManager> capabilityApiProvider) {
        instance.capabilityApi = capabilityApiProvider.get();
    }

    /**
     * Sets callApi from the CallStateController provider.
     */
    public static void injectGsmCalls(ChatOne2OneActivity instance, Provider<CallStateController> callApiProvider) {
        instance.callApi = callApiProvider.get();
    }

    public static void injectAlternativeMessaging(ChatOne2OneActivity instance, Provider<AlternativeMessagingManager> messagingServiceProvider) {
        instance.messagingManager = messagingServiceProvider.get();
    }

    /**
     * Sets contactRepository from the ContactBlockingManager provider.
     */
    public static void injectContactsService(ChatOne2OneActivity instance, Provider<ContactBlockingManager> contactApiProvider) {
        instance.contactRepository = contactApiProvider.get();
    }

    public static void injectIpCall(ChatOne2OneActivity instance, Provider<IpCallNotifier> ipCallProvider) {
        instance.ipCallManager = ipCallProvider.get();
    }
}
