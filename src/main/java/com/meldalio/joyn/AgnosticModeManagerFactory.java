package com.meldalio.joyn;

import android.content.Context;

/**
 * Produces an AgnosticModeManager on each a() call; build it through create, since the constructor
 * is private.
 */
public final class AgnosticModeManagerFactory implements a.a.b_2
{
    private static final boolean $assertionsDisabled;
    private final javax.a.a_2<Context> contextProvider;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private AgnosticModeManagerFactory(final BaseModule module, final javax.a.a_2<Context> contextProvider) {
        if (!AgnosticModeManagerFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!AgnosticModeManagerFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }
    
    public static a.a.b_2<AgnosticModeManager> create(final BaseModule baseModule, final javax.a.a_2<Context> contextProvider) {
        return new AgnosticModeManagerFactory(baseModule, contextProvider);
    }
    
    /**
     * The context provider is read on every call and its result passed straight to the creator; no
     * instance is kept.
     */
    @Override
    public final Object a() {
        return (AgnosticModeManager)a.a.d_2.a(BaseModule.createAgnosticModeManager(this.contextProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
