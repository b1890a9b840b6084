/*
 * Dagger factory for the AgnosticModeManager. create stores the context provider, and each get()
 * takes a Context from it and returns the result of BaseModule.createAgnosticModeManager, throwing
 * an exception if that result is null.
 */
package com.meldalio.joyn;

import android.content.Context;

public final class AgnosticModeManagerFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    /**
     * Reached only through create; because the assertion flag is fixed at true, its null checks
     * never throw.
     */
    private AgnosticModeManagerFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider) {
        if (!AgnosticModeManagerFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!AgnosticModeManagerFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }
    
    public static dagger.internal.Factory<AgnosticModeManager> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider) {
        return new AgnosticModeManagerFactory(baseModule, contextProvider);
    }
    
    @Override
    public final Object get() {
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createAgnosticModeManager(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
