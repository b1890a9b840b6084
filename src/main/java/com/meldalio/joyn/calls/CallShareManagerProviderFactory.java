/*
 * Provides the CallShareManager by asking the module through getShareManager. On each get, the
 * call state controller provider is queried first, so a controller has been obtained before the
 * share manager is returned.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallShareManagerProviderFactory implements Factory<CallShareManager> {
    private final CallComponents module;
    private final Provider<CallStateController> gsmProvider;

    private CallShareManagerProviderFactory(CallComponents module, Provider<CallStateController> gsmProvider) {
        assert module != null;
        this.module = module;
        assert gsmProvider != null;
        this.gsmProvider = gsmProvider;
    }

    @Override
    public final CallShareManager get() {
        // requested but not passed on to the module
        gsmProvider.get();
        // getShareManager takes no arguments, so its result depends only on the module's own
        // state; a null result raises a NullPointerException here.
        return Preconditions.checkNotNull(module.getShareManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CallShareManager> create(CallComponents module, Provider<CallStateController> gsmProvider) {
        return new CallShareManagerProviderFactory(module, gsmProvider);
    }
}
