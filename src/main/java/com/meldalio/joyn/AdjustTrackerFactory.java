package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.multiclient.MultiClientController;

/**
 * Produces the AdjustTracker; the constructor is private, so create is the only entry point.
 */
public final class AdjustTrackerFactory implements a.a.b_2
{
    private static final boolean $assertionsDisabled;
    private final javax.a.a_2<Context> contextProvider;
    private final BaseModule module;
    private final javax.a.a_2<MultiClientController> multiClientControllerProvider;
    
    static {
        $assertionsDisabled = true;
    }
    
    private AdjustTrackerFactory(final BaseModule module, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<MultiClientController> multiClientControllerProvider) {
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
    
    public static a.a.b_2<AdjustTracker> create(final BaseModule baseModule, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<MultiClientController> multiClientControllerProvider) {
        return new AdjustTrackerFactory(baseModule, contextProvider, multiClientControllerProvider);
    }
    
    /**
     * Both providers are read on every call, context first, and the tracker comes from
     * BaseModule.createClientHandler. Nothing is cached, so each call registers another preference
     * listener.
     */
    @Override
    public final Object a() {
        return (AdjustTracker)a.a.d_2.a(BaseModule.createClientHandler(this.contextProvider.a(), this.multiClientControllerProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
