/*
 * Dagger members injector that sets OtpInputFragment's notifications field to a
 * ChatNotificationManager taken from a provider on each injectMembers call.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import com.meldalio.joyn.notifications.ChatNotificationManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OtpInputFragmentMembersInjector implements MembersInjector<OtpInputFragment> {
    private static final boolean $assertionsOff;
    private final Provider<ChatNotificationManager> listenerProvider;

    static {
        // Fixed to true, so the null check in the constructor never throws.
        $assertionsOff = true;
    }

    private OtpInputFragmentMembersInjector(Provider<ChatNotificationManager> listenerProvider) {
        if (!$assertionsOff && listenerProvider == null) {
            throw new AssertionError();
        }
        this.listenerProvider = listenerProvider;
    }

    public static MembersInjector<OtpInputFragment> create(Provider<ChatNotificationManager> listenerProvider) {
        return new OtpInputFragmentMembersInjector(listenerProvider);
    }

    @Override
    public final void injectMembers(OtpInputFragment instance) {
        // A null fragment fails here, before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection. Whether it returns a shared instance depends on how
        // the provider was bound.
        instance.notifications = this.listenerProvider.get();
    }
}
