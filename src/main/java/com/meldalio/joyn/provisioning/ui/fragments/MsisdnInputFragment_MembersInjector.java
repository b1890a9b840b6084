/*
 * Fills MsisdnInputFragment's @Inject notifications field from a ChatNotificationManager provider,
 * in the shape of Dagger's MembersInjector; create is the factory and injectMembers does the
 * assignment.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import com.meldalio.joyn.notifications.ChatNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MsisdnInputFragment_MembersInjector implements MembersInjector<MsisdnInputFragment> {
    private static final boolean $assertionsOff;
    private final Provider<ChatNotificationManager> notificationsProvider;

    private MsisdnInputFragment_MembersInjector(Provider<ChatNotificationManager> notificationsProvider) {
        if (!$assertionsOff && notificationsProvider == null) {
            throw new AssertionError();
        } else {
            this.notificationsProvider = notificationsProvider;
        }
    }

    public static MembersInjector<MsisdnInputFragment> create(Provider<ChatNotificationManager> notificationsProvider) {
        return new MsisdnInputFragment_MembersInjector(notificationsProvider);
    }

    @Override
    public final void injectMembers(MsisdnInputFragment instance) {
        // A null fragment fails at once with NullPointerException; otherwise the provider is
        // queried on every call, so which instance arrives depends on its binding.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.notifications = this.notificationsProvider.get();
        }
    }

    static {
        $assertionsOff = true;
    }
}
