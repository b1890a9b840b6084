/*
 * Dagger factory for ProvisioningMonitor. create stores a context provider, and each get() passes
 * a Context from it to BaseModule.createProvisioningMonitor. It throws instead of returning a null
 * result.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.provisioning.ProvisioningMonitor;

public final class ProvisioningMonitorFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final BaseModule module;
    
    static {
        // Fixed at true, so the constructor's null checks never throw.
        $assertionsDisabled = true;
    }
    
    private ProvisioningMonitorFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider) {
        if (!ProvisioningMonitorFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!ProvisioningMonitorFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }
    
    public static dagger.internal.Factory<ProvisioningMonitor> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider) {
        return new ProvisioningMonitorFactory(baseModule, contextProvider);
    }
    
    @Override
    public final Object get() {
        // A Context is requested anew on each call.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createProvisioningMonitor(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
