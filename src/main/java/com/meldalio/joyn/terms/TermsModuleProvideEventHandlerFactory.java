/*
 * Factory that builds a new terms event handler on each get call. It pulls the context,
 * notification manager and activity tracker from their providers at that moment. Instances are
 * made only through create, which takes the module and the three providers.
 */
package com.meldalio.joyn.terms;

import android.content.Context;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.notifications.ChatNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TermsModuleProvideEventHandlerFactory implements Factory {

    private final TermsModule module;
    /**
     * Providers are held rather than values, so each get call fetches instances at call time;
     * whether those are shared depends on how the providers are bound.
     */
    private final Provider<Context> contextProvider;
    private final Provider<ChatNotificationManager> notificationsProvider;
    private final Provider<ActivityTracker2> activityMonitorProvider;

    private TermsModuleProvideEventHandlerFactory(TermsModule module, Provider<Context> contextProvider, Provider<ChatNotificationManager> notificationsProvider, Provider<ActivityTracker2> activityMonitorProvider) {
        // Assertions are disabled, so these checks never throw.
        boolean assertionsOff = true;
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsOff && notificationsProvider == null) {
            throw new AssertionError();
        }
        this.notificationsProvider = notificationsProvider;
        if (!assertionsOff && activityMonitorProvider == null) {
            throw new AssertionError();
        }
        this.activityMonitorProvider = activityMonitorProvider;
    }

    @Override
    public final Object get() {
        // Each call yields a separate handler with its own started flag, so a caller that wants a
        // single subscriber must keep the first instance.
        return Preconditions.checkNotNull(new TermsEventHandler(this.contextProvider.get(), this.notificationsProvider.get(), this.activityMonitorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TermsEventHandler> create(TermsModule module, Provider<Context> contextProvider, Provider<ChatNotificationManager> notificationsProvider, Provider<ActivityTracker2> activityMonitorProvider) {
        return new TermsModuleProvideEventHandlerFactory(module, contextProvider, notificationsProvider, activityMonitorProvider);
    }
}
