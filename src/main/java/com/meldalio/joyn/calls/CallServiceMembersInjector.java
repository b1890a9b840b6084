/*
 * Fills three fields of an existing CallService, each from its own provider: the audio state
 * tracker, the call notifier and the GSM call state controller. injectMembers assigns the fields
 * directly, so they stay null until it runs on that instance.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.calls.AudioStateTracker;
import com.meldalio.rcslib.calls.CallNotifier;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class CallServiceMembersInjector implements MembersInjector<CallService> {
    private final Provider<AudioStateTracker> callsProvider;
    private final Provider<CallNotifier> callManagerProvider;
    private final Provider<CallStateController> gsmProvider;

    private CallServiceMembersInjector(Provider<AudioStateTracker> callsProvider, Provider<CallNotifier> callManagerProvider, Provider<CallStateController> gsmProvider) {
        assert callsProvider != null;
        this.callsProvider = callsProvider;
        assert callManagerProvider != null;
        this.callManagerProvider = callManagerProvider;
        assert gsmProvider != null;
        this.gsmProvider = gsmProvider;
    }

    @Override
    public final void injectMembers(CallService instance) {
        // A null instance fails at once, before any provider is touched, so no dependency is
        // created for nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get runs once per injection, in field order; a second injection into the
        // same service replaces all three references.
        instance.audioStateTracker = this.callsProvider.get();
        instance.callNotifier = this.callManagerProvider.get();
        instance.gsmCallManager = this.gsmProvider.get();
    }

    public static MembersInjector<CallService> create(Provider<AudioStateTracker> callsProvider, Provider<CallNotifier> callManagerProvider, Provider<CallStateController> gsmProvider) {
        return new CallServiceMembersInjector(callsProvider, callManagerProvider, gsmProvider);
    }
}
