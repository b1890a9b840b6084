/*
 * Dagger member injector that fills a fragment's ipCallHelper field from an IpCallNotifier
 * provider. create wraps the provider in a new injector. injectMembers must get an existing
 * fragment, and a null fragment throws NullPointerException.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import com.meldalio.joyn.ipcall.IpCallNotifier;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallLogFragment_MembersInjector implements MembersInjector<CallLogFragment> {
    private static final boolean $assertionsDisabled = true;
    private final Provider<IpCallNotifier> provider;

    private CallLogFragment_MembersInjector(Provider<IpCallNotifier> provider) {
        if (!$assertionsDisabled && provider == null) {
            throw new AssertionError();
        }
        this.provider = provider;
    }

    public static MembersInjector<CallLogFragment> create(Provider<IpCallNotifier> provider) {
        return new CallLogFragment_MembersInjector(provider);
    }

    @Override
    public final void injectMembers(CallLogFragment callLogFragment) {
        if (callLogFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on each injection, so whether fragments share one notifier
        // depends on how the provider is bound.
        callLogFragment.ipCallHelper = this.provider.get();
    }
}
