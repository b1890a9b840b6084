/*
 * Dagger members injector that fills four fields of a home activity from the providers it was
 * built with. The static create method passes the four providers to the private constructor, which
 * stores them. Each injectMembers call asks every provider for a value and assigns the results to
 * the activity's notification manager, layout hook, messaging API and IP call session fields.
 */
package com.meldalio.joyn.start.ui.activities;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.start.ui.layout.StartLayoutHook;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

public final class HomeActivityMembersInjector implements MembersInjector<HomeActivity> {
    /**
     * This flag is fixed when the class loads, and while it is true the constructor's null checks
     * are skipped, so a null provider is stored as it is.
     */
    private static final boolean $assertionsOff;
    private final Provider<ChatNotificationManager> notificationsProvider;
    private final Provider<StartLayoutHook> startLayoutHookProvider;
    private final Provider<MessagingApi> messagingApiProvider;
    private final Provider<IpCallSession> ipCallSessionProvider;

    /**
     * The providers are checked and stored in argument order; when checks are active, the first
     * null provider raises AssertionError before any later one is stored.
     */
    private HomeActivityMembersInjector(Provider<ChatNotificationManager> notificationsProvider, Provider<StartLayoutHook> startLayoutHookProvider, Provider<MessagingApi> messagingApiProvider, Provider<IpCallSession> ipCallSessionProvider) {
        if (!$assertionsOff && notificationsProvider == null) {
            throw new AssertionError();
        } else {
            this.notificationsProvider = notificationsProvider;
            if (!$assertionsOff && startLayoutHookProvider == null) {
                throw new AssertionError();
            } else {
                this.startLayoutHookProvider = startLayoutHookProvider;
                if (!$assertionsOff && messagingApiProvider == null) {
                    throw new AssertionError();
                } else {
                    this.messagingApiProvider = messagingApiProvider;
                    if (!$assertionsOff && ipCallSessionProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.ipCallSessionProvider = ipCallSessionProvider;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void injectMembers(HomeActivity homeactivity) {
        // A null activity always fails with NullPointerException, whatever the assertion flag
        // holds.
        if (homeactivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // get() is called on each provider on every injection, in this order, and nothing is
            // cached in the injector.
            homeactivity.notificationManager = notificationsProvider.get();
            homeactivity.layoutProvider = startLayoutHookProvider.get();
            homeactivity.messagingApi = messagingApiProvider.get();
            homeactivity.ipCallSession = ipCallSessionProvider.get();
            return;
        }
    }

    public static MembersInjector<HomeActivity> create(Provider<ChatNotificationManager> notificationsProvider, Provider<StartLayoutHook> startLayoutHookProvider, Provider<MessagingApi> messagingApiProvider, Provider<IpCallSession> ipCallSessionProvider) {
        return new HomeActivityMembersInjector(notificationsProvider, startLayoutHookProvider, messagingApiProvider, ipCallSessionProvider);
    }

    static {
        $assertionsOff = true;
    }
}
