/*
 * Creates a new AudioStateTracker with no arguments on every get; the held module plays no part in
 * construction.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.calls.AudioStateTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallsProviderFactory implements Factory<AudioStateTracker> {
    private final CallComponents module;

    private CallsProviderFactory(CallComponents module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final AudioStateTracker get() {
        // Repeated gets yield distinct trackers, so two consumers share one only if the same
        // result is handed to both.
        return Preconditions.checkNotNull(new AudioStateTracker(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AudioStateTracker> create(CallComponents module) {
        return new CallsProviderFactory(module);
    }
}
