package com.meldalio.joyn;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Supplies the scheduled executor; the constructor is private, so use create.
 */
public final class ExecutorFactory implements a.a.b_2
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
    
    public static a.a.b_2<ScheduledThreadPoolExecutor> create(final BaseModule baseModule) {
        return new ExecutorFactory(baseModule);
    }
    
    /**
     * Calls BaseModule.createExecutor on every call; nothing is cached here, so sharing one
     * executor depends on the caller.
     */
    @Override
    public final Object a() {
        return (ScheduledThreadPoolExecutor)a.a.d_2.a(BaseModule.createExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
