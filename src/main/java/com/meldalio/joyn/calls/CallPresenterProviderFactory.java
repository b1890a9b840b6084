/*
 * Obtains the CallPresenter from the module's getPresenter, passing a Context fetched from its
 * provider on every get. Whether repeated gets return one shared presenter is decided by the
 * module, not by this factory.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.calls.incall.ui.CallPresenter;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallPresenterProviderFactory implements Factory<CallPresenter> {
    private final CallComponents module;
    private final Provider<Context> contextProvider;

    private CallPresenterProviderFactory(CallComponents module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final CallPresenter get() {
        // If getPresenter returns null, this becomes a NullPointerException carrying the message,
        // so null never reaches the injected code.
        return Preconditions.checkNotNull(module.getPresenter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CallPresenter> create(CallComponents module, Provider<Context> contextProvider) {
        return new CallPresenterProviderFactory(module, contextProvider);
    }
}
