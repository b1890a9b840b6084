/*
 * Dagger members injector that sets a ProximityCapabilitiesMonitor's context and capabilitiesApi.
 * Each provider's get is called on every injectMembers call.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;

import com.meldalio.rcslib.core.api.capability.CapabilityManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProximityMonitorMembersInjector implements MembersInjector<ProximityCapabilitiesMonitor> {
    private final Provider<Context> contextProvider;
    private final Provider<CapabilityManager> apiProvider;

    private ProximityMonitorMembersInjector(Provider<Context> contextProvider, Provider<CapabilityManager> apiProvider) {
        // Checked only when assertions are enabled. Otherwise a null provider fails at get()
        // during injection.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<ProximityCapabilitiesMonitor> create(Provider<Context> contextProvider, Provider<CapabilityManager> apiProvider) {
        return new ProximityMonitorMembersInjector(contextProvider, apiProvider);
    }

    @Override
    public final void injectMembers(ProximityCapabilitiesMonitor instance) {
        // A null target throws before either provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.context = this.contextProvider.get();
            instance.capabilitiesApi = this.apiProvider.get();
        }
    }
}
