/*
 * Assembles the GSM call state controller by resolving ten providers and passing nine of the
 * results to the module's createCallManager. Providers are resolved in a fixed order on every get:
 * seven into locals, then the session provider, whose result is dropped, then contacts and
 * enriched-call inside the argument list. The controller it yields is what the share-manager,
 * post-call and service-injection code in this package asks for through its own providers.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallsGsmProviderFactory implements Factory<CallStateController> {
    private final CallComponents module;
    private final Provider<Context> contextProvider;
    private final Provider<CallPresenter> presenterProvider;
    private final Provider<CapabilityManager> coreApiProvider;
    private final Provider<ScheduledThreadPoolExecutor> executorProvider;
    private final Provider<ChatManager> chatManagerProvider;
    private final Provider<MessagingApi3> messagingProvider;
    private final Provider<MmsSmsManager> mmsSmsProvider;
    private final Provider<RichCallSessions> coreCallConfigProvider;
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<EnrichedCallApi> ecProvider;

    private CallsGsmProviderFactory(CallComponents module, Provider<Context> contextProvider, Provider<CallPresenter> presenterProvider, Provider<CapabilityManager> coreApiProvider, Provider<ScheduledThreadPoolExecutor> executorProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi3> messagingProvider, Provider<MmsSmsManager> mmsSmsProvider, Provider<RichCallSessions> coreCallConfigProvider, Provider<ContactsApi2> contactsProvider, Provider<EnrichedCallApi> ecProvider) {
        // Java asserts run only when assertions are enabled, so in a normal build a null provider
        // is not caught here; it surfaces later, when get dereferences it.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert coreApiProvider != null;
        this.coreApiProvider = coreApiProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert chatManagerProvider != null;
        this.chatManagerProvider = chatManagerProvider;
        assert messagingProvider != null;
        this.messagingProvider = messagingProvider;
        assert mmsSmsProvider != null;
        this.mmsSmsProvider = mmsSmsProvider;
        assert coreCallConfigProvider != null;
        this.coreCallConfigProvider = coreCallConfigProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert ecProvider != null;
        this.ecProvider = ecProvider;
    }

    @Override
    public final CallStateController get() {
        // Resolving each provider into a local before the call fixes the order in which
        // dependencies are obtained; contactsProvider and ecProvider come last, because Java
        // evaluates the argument list left to right.
        Context context = contextProvider.get();
        CallPresenter presenter = presenterProvider.get();
        CapabilityManager capabilityManager = coreApiProvider.get();
        ScheduledThreadPoolExecutor executor = executorProvider.get();
        ChatManager chatManager = chatManagerProvider.get();
        MessagingApi3 messaging = messagingProvider.get();
        MmsSmsManager mmsSmsManager = mmsSmsProvider.get();
        // requested but not passed on to the module
        coreCallConfigProvider.get();
        // The module alone decides how the nine values are combined; this factory adds only the
        // null check, which turns a null controller into a NullPointerException.
        return Preconditions.checkNotNull(module.createCallManager(
                context,
                presenter,
                capabilityManager,
                executor,
                chatManager,
                messaging,
                mmsSmsManager,
                contactsProvider.get(),
                ecProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * get calls createCallManager on every invocation, so whether consumers share one controller
     * depends on the module and how this factory is used.
     */
    public static Factory<CallStateController> create(CallComponents module, Provider<Context> contextProvider, Provider<CallPresenter> presenterProvider, Provider<CapabilityManager> coreApiProvider, Provider<ScheduledThreadPoolExecutor> executorProvider, Provider<ChatManager> chatManagerProvider, Provider<MessagingApi3> messagingProvider, Provider<MmsSmsManager> mmsSmsProvider, Provider<RichCallSessions> coreCallConfigProvider, Provider<ContactsApi2> contactsProvider, Provider<EnrichedCallApi> ecProvider) {
        return new CallsGsmProviderFactory(module, contextProvider, presenterProvider, coreApiProvider, executorProvider, chatManagerProvider, messagingProvider, mmsSmsProvider, coreCallConfigProvider, contactsProvider, ecProvider);
    }
}
