/*
 * Builds a new RichCallMonitor around a Context fetched from its provider on each get. Monitors
 * from separate gets are distinct objects that share whatever Context the provider returns.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.calls.incall.RichCallMonitor;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RichCallMonitorProviderFactory implements Factory<RichCallMonitor> {
    private final CallComponents module;
    private final Provider<Context> contextProvider;

    private RichCallMonitorProviderFactory(CallComponents module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final RichCallMonitor get() {
        return Preconditions.checkNotNull(new RichCallMonitor(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The private constructor leaves create as the only entry point; the module passed here is
     * stored but never handed to the monitor.
     */
    public static Factory<RichCallMonitor> create(CallComponents module, Provider<Context> contextProvider) {
        return new RichCallMonitorProviderFactory(module, contextProvider);
    }
}
