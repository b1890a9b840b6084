/*
 * Dagger factory that returns the Context held by the BaseModule passed to create. Each get()
 * reads module.getContext() and throws rather than returning null.
 */
package com.meldalio.joyn;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private ContextFactory(final BaseModule module) {
        if (!ContextFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }
    
    public static dagger.internal.Factory<Context> create(final BaseModule baseModule) {
        return new ContextFactory(baseModule);
    }
    
    @Override
    public final Object get() {
        // The stored module is dereferenced here, so it must be non-null by the time get() runs.
        return dagger.internal.Preconditions.checkNotNull(this.module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
