/*
 * Dagger factory for the Picasso image loader. Each get() asks its providers for a Context and a
 * ScheduledThreadPoolExecutor and passes both to BaseModule.createPicasso, throwing instead of
 * returning null. The executor provider's type matches what ExecutorFactory produces.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class PicassoFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<ScheduledThreadPoolExecutor> executorProvider;
    private final BaseModule module;
    
    static {
        // Fixed at true, so the three null checks below never throw.
        $assertionsDisabled = true;
    }
    
    private PicassoFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<ScheduledThreadPoolExecutor> executorProvider) {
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
    
    public static dagger.internal.Factory<Picasso> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<ScheduledThreadPoolExecutor> executorProvider) {
        return new PicassoFactory(baseModule, contextProvider, executorProvider);
    }
    
    @Override
    public final Object get() {
        // Both providers are asked again on every call, the context before the executor.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createPicasso(this.contextProvider.get(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
