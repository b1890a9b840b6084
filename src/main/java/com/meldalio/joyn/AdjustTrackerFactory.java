/*
 * Dagger factory that produces the AdjustTracker. create stores the given providers, and each
 * get() call pulls a Context and a MultiClientController from them and passes both to the static
 * BaseModule.createClientHandler. A null result raises an exception carrying the Provides message
 * instead of being returned.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.multiclient.MultiClientController;

public final class AdjustTrackerFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final BaseModule module;
    private final javax.inject.Provider<MultiClientController> multiClientControllerProvider;
    
    static {
        // Set once to true, so every null check in the constructor short-circuits and never
        // throws.
        $assertionsDisabled = true;
    }
    
    private AdjustTrackerFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<MultiClientController> multiClientControllerProvider) {
        if (!AdjustTrackerFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!AdjustTrackerFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!AdjustTrackerFactory.$assertionsDisabled && multiClientControllerProvider == null) {
            throw new AssertionError();
        }
        this.multiClientControllerProvider = multiClientControllerProvider;
    }
    
    /**
     * The only way to build this factory, since the constructor is private.
     */
    public static dagger.internal.Factory<AdjustTracker> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<MultiClientController> multiClientControllerProvider) {
        return new AdjustTrackerFactory(baseModule, contextProvider, multiClientControllerProvider);
    }
    
    @Override
    public final Object get() {
        // Both providers are queried again on each call, context first; nothing is cached here.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createClientHandler(this.contextProvider.get(), this.multiClientControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
