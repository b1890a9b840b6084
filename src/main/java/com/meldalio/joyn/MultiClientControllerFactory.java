/*
 * Dagger factory for MultiClientController. create keeps the context provider, and each get()
 * passes a freshly requested Context to BaseModule.createMultiClientController. It throws an
 * exception instead of returning a null result.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.multiclient.MultiClientController;

public final class MultiClientControllerFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final BaseModule module;
    
    static {
        // Fixed at true, so the constructor's null checks never throw.
        $assertionsDisabled = true;
    }
    
    private MultiClientControllerFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider) {
        if (!MultiClientControllerFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!MultiClientControllerFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }
    
    public static dagger.internal.Factory<MultiClientController> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider) {
        return new MultiClientControllerFactory(baseModule, contextProvider);
    }
    
    @Override
    public final Object get() {
        // The Context is requested on every call rather than stored.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createMultiClientController(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
