/*
 * Returns the post-call manager from the module's getGsmManager. It first resolves the call state
 * controller provider, so a controller has been obtained before the post-call manager is handed
 * out.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsmCallProviderFactory implements Factory<PostCallManager> {
    private final CallComponents module;
    private final Provider<CallStateController> gsmProvider;

    private GsmCallProviderFactory(CallComponents module, Provider<CallStateController> gsmProvider) {
        assert module != null;
        this.module = module;
        assert gsmProvider != null;
        this.gsmProvider = gsmProvider;
    }

    @Override
    public final PostCallManager get() {
        // requested but not passed on to the module
        gsmProvider.get();
        // getGsmManager takes no arguments; a null result becomes a NullPointerException with the
        // provision message instead of a null injection.
        return Preconditions.checkNotNull(module.getGsmManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PostCallManager> create(CallComponents module, Provider<CallStateController> gsmProvider) {
        return new GsmCallProviderFactory(module, gsmProvider);
    }
}
