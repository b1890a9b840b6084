/*
 * Creates a ShareInvitationHandler from a Context and the chat notification manager, both resolved
 * from providers on every get. Each call returns a new handler, built directly rather than through
 * the module, so the stored module is never read.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.calls.incall.ShareInvitationHandler;
import com.meldalio.joyn.notifications.ChatNotificationManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InCallNotificationProviderFactory implements Factory<ShareInvitationHandler> {
    private final CallComponents module;
    private final Provider<Context> contextProvider;
    private final Provider<ChatNotificationManager> notificationsProvider;

    private InCallNotificationProviderFactory(CallComponents module, Provider<Context> contextProvider, Provider<ChatNotificationManager> notificationsProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert notificationsProvider != null;
        this.notificationsProvider = notificationsProvider;
    }

    @Override
    public final ShareInvitationHandler get() {
        // The Context is resolved before the notification manager because Java evaluates
        // constructor arguments left to right; that is the order in which the two dependencies are
        // obtained.
        return Preconditions.checkNotNull(new ShareInvitationHandler(contextProvider.get(), notificationsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ShareInvitationHandler> create(CallComponents module, Provider<Context> contextProvider, Provider<ChatNotificationManager> notificationsProvider) {
        return new InCallNotificationProviderFactory(module, contextProvider, notificationsProvider);
    }
}
