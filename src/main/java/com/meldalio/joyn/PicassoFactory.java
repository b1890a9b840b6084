package com.meldalio.joyn;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Produces Picasso from a context and an executor; the constructor is private, so create is the
 * only way in.
 */
public final class PicassoFactory implements a.a.b_2
{
    private static final boolean $assertionsDisabled;
    private final javax.a.a_2<Context> contextProvider;
    private final javax.a.a_2<ScheduledThreadPoolExecutor> executorProvider;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private PicassoFactory(final BaseModule module, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<ScheduledThreadPoolExecutor> executorProvider) {
        if (!PicassoFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!PicassoFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!PicassoFactory.$assertionsDisabled && executorProvider == null) {
            throw new AssertionError();
        }
        this.executorProvider = executorProvider;
    }
    
    public static a.a.b_2<Picasso> create(final BaseModule baseModule, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<ScheduledThreadPoolExecutor> executorProvider) {
        return new PicassoFactory(baseModule, contextProvider, executorProvider);
    }
    
    /**
     * Both providers are read on every call, context first, then executor, and passed to
     * BaseModule.createPicasso; nothing is cached here.
     */
    @Override
    public final Object a() {
        return (Picasso)a.a.d_2.a(BaseModule.createPicasso(this.contextProvider.a(), this.executorProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
