/*
 * Dagger factory whose get() returns the ScheduledThreadPoolExecutor from the static
 * BaseModule.createExecutor(). It throws rather than returning null, so each call yields whatever
 * that method creates.
 */
package com.meldalio.joyn;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private ExecutorFactory(final BaseModule module) {
        if (!ExecutorFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }
    
    /**
     * The only entry point, since the constructor is private.
     */
    public static dagger.internal.Factory<ScheduledThreadPoolExecutor> create(final BaseModule baseModule) {
        return new ExecutorFactory(baseModule);
    }
    
    @Override
    public final Object get() {
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
