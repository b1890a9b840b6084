/*
 * Implements Dagger's MembersInjector for ChatOne2OneActivity: create builds it, and injectMembers
 * pulls one value from each stored provider and writes it into the matching activity field. The
 * static inject methods each set a single field from a given provider, and they cover six of the
 * thirteen fields. Providers are held rather than values, so each injectMembers call asks every
 * provider again; whether that yields a new object or a shared one depends on how each provider is
 * bound.
 */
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
 * Fills the injected fields of ChatOne2OneActivity from thirteen providers.
 */
public final class ChatOne2OneActivityMembersInjector implements MembersInjector<ChatOne2OneActivity> {
    /**
     * The static block fixes this at true, so every flag-or-non-null check in the constructor
     * passes and no AssertionError is thrown. A null provider is stored as is and fails with
     * NullPointerException only when injectMembers calls get on it.
     */
    private static final boolean $assertionsDisabled;
    /**
     * The provider fields are declared in a different order from the constructor parameters; each
     * is matched by name, and only the constructor and create fix the argument order.
     */
    private final Provider<MultiClientController> multiClientControllerProvider;
    /**
     * mediaMenuHelperProvider supplies an EmojiManager, which goes into the activity's
     * mediaMenuHelper field.
     */
    private final Provider<EmojiManager> mediaMenuHelperProvider;
    private final Provider<MessagingApi> messagingApiProvider;
    /**
     * messageServiceProvider holds MessagingApi3 while messagingApiProvider holds MessagingApi;
     * they feed the separate fields messageService and messagingApi.
     */
    private final Provider<MessagingApi3> messageServiceProvider;
    private final Provider<ContactBlockingManager> contactRepositoryProvider;
    private final Provider<CapabilityManager> capabilityApiProvider;
    /**
     * contactsApiProvider (ContactsApi2) and contactApiProvider (ContactsApi) are separate
     * providers feeding separate fields, contactsApi and contactApi.
     */
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<IpCallNotifier> ipCallManagerProvider;
    private final Provider<AlternativeMessagingManager> messagingManagerProvider;
    private final Provider<ContactsApi> contactApiProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<ChatNotificationManager> notifierProvider;
    private final Provider<CallStateController> callApiProvider;

    static {
        $assertionsDisabled = true;
    }

    /**
     * Stores the thirteen providers one after another in parameter order, each behind a
     * flag-or-non-null check. The nested ifs return after the last store, and each throw below
     * closes the check opened just before it.
     */
    private ChatOne2OneActivityMembersInjector(Provider<MultiClientController> multiClientControllerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi> messagingApiProvider, Provider<MessagingApi3> messageServiceProvider, Provider<EmojiManager> mediaMenuHelperProvider, Provider<ChatNotificationManager> notifierProvider, Provider<ContactsApi> contactApiProvider, Provider<CapabilityManager> capabilityApiProvider, Provider<CallStateController> callApiProvider, Provider<AlternativeMessagingManager> messagingManagerProvider, Provider<ContactBlockingManager> contactRepositoryProvider, Provider<IpCallNotifier> ipCallManagerProvider) {
        if ($assertionsDisabled || multiClientControllerProvider != null) {
            this.multiClientControllerProvider = multiClientControllerProvider;
            if ($assertionsDisabled || contactsApiProvider != null) {
                this.contactsApiProvider = contactsApiProvider;
                if ($assertionsDisabled || chatManagerProvider != null) {
                    this.chatManagerProvider = chatManagerProvider;
                    if ($assertionsDisabled || messagingApiProvider != null) {
                        this.messagingApiProvider = messagingApiProvider;
                        if ($assertionsDisabled || messageServiceProvider != null) {
                            this.messageServiceProvider = messageServiceProvider;
                            if ($assertionsDisabled || mediaMenuHelperProvider != null) {
                                this.mediaMenuHelperProvider = mediaMenuHelperProvider;
                                if ($assertionsDisabled || notifierProvider != null) {
                                    this.notifierProvider = notifierProvider;
                                    if ($assertionsDisabled || contactApiProvider != null) {
                                        this.contactApiProvider = contactApiProvider;
                                        if ($assertionsDisabled || capabilityApiProvider != null) {
                                            this.capabilityApiProvider = capabilityApiProvider;
                                            if ($assertionsDisabled || callApiProvider != null) {
                                                this.callApiProvider = callApiProvider;
                                                if ($assertionsDisabled || messagingManagerProvider != null) {
                                                    this.messagingManagerProvider = messagingManagerProvider;
                                                    if ($assertionsDisabled || contactRepositoryProvider != null) {
                                                        this.contactRepositoryProvider = contactRepositoryProvider;
                                                        if ($assertionsDisabled || ipCallManagerProvider != null) {
                                                            this.ipCallManagerProvider = ipCallManagerProvider;
                                                            // Reached only after all thirteen fields are
                                                            // assigned; the return skips the throws that close
                                                            // each enclosing check.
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
        // Closes the outermost check, on multiClientControllerProvider; the throws above run from
        // the innermost check (ipCallManagerProvider) outward.
        throw new AssertionError();
    }

    @Override
    public final void injectMembers(ChatOne2OneActivity instance) {
        // A null activity is rejected up front, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are filled in the constructor's parameter order with one get per provider. If a
        // get throws, the fields after it keep their previous values.
        instance.multiClientController = this.multiClientControllerProvider.get();
        instance.contactsApi = this.contactsApiProvider.get();
        instance.chatManager = this.chatManagerProvider.get();
        instance.messagingApi = this.messagingApiProvider.get();
        instance.messageService = this.messageServiceProvider.get();
        instance.mediaMenuHelper = this.mediaMenuHelperProvider.get();
        instance.notifier = this.notifierProvider.get();
        instance.contactApi = this.contactApiProvider.get();
        instance.capabilityApi = this.capabilityApiProvider.get();
        instance.callApi = this.callApiProvider.get();
        instance.messagingManager = this.messagingManagerProvider.get();
        instance.contactRepository = this.contactRepositoryProvider.get();
        instance.ipCallManager = this.ipCallManagerProvider.get();
    }

    /**
     * Public factory with the same parameter order as the private constructor, to which it passes
     * each argument unchanged.
     */
    public static MembersInjector<ChatOne2OneActivity> create(Provider<MultiClientController> multiClientControllerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi> messagingApiProvider, Provider<MessagingApi3> messageServiceProvider, Provider<EmojiManager> mediaMenuHelperProvider, Provider<ChatNotificationManager> notifierProvider, Provider<ContactsApi> contactApiProvider, Provider<CapabilityManager> capabilityApiProvider, Provider<CallStateController> callApiProvider, Provider<AlternativeMessagingManager> messagingManagerProvider, Provider<ContactBlockingManager> contactRepositoryProvider, Provider<IpCallNotifier> ipCallManagerProvider) {
        return new ChatOne2OneActivityMembersInjector(multiClientControllerProvider, contactsApiProvider, chatManagerProvider, messagingApiProvider, messageServiceProvider, mediaMenuHelperProvider, notifierProvider, contactApiProvider, capabilityApiProvider, callApiProvider, messagingManagerProvider, contactRepositoryProvider, ipCallManagerProvider);
    }

    /**
     * Sets only contactApi from the given provider; unlike injectMembers, it does not check the
     * activity for null.
     */
    public static void injectContactApi(ChatOne2OneActivity instance, Provider<ContactsApi> contactApiProvider) {
        instance.contactApi = contactApiProvider.get();
    }

    /**
     * Single-field setter for capabilityApi that calls get once, so the activity receives whatever
     * the provider returns at that moment.
     */
    public static void injectCapabilityApi(ChatOne2OneActivity instance, Provider<CapabilityManager> capabilityApiProvider) {
        instance.capabilityApi = capabilityApiProvider.get();
    }

    /**
     * Single-field setter for callApi, with a CallStateController from the given provider.
     */
    public static void injectCallApi(ChatOne2OneActivity instance, Provider<CallStateController> callApiProvider) {
        instance.callApi = callApiProvider.get();
    }

    /**
     * Single-field setter for messagingManager, with an AlternativeMessagingManager from the given
     * provider.
     */
    public static void injectMessagingManager(ChatOne2OneActivity instance, Provider<AlternativeMessagingManager> messagingManagerProvider) {
        instance.messagingManager = messagingManagerProvider.get();
    }

    /**
     * Single-field setter for contactRepository, which receives a ContactBlockingManager.
     */
    public static void injectContactRepository(ChatOne2OneActivity instance, Provider<ContactBlockingManager> contactRepositoryProvider) {
        instance.contactRepository = contactRepositoryProvider.get();
    }

    /**
     * Single-field setter for ipCallManager, which receives an IpCallNotifier.
     */
    public static void injectIpCallManager(ChatOne2OneActivity instance, Provider<IpCallNotifier> ipCallManagerProvider) {
        instance.ipCallManager = ipCallManagerProvider.get();
    }
}
