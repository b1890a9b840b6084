/*
 * Dagger factory typed to yield an ActivityTracker2. Each get() returns
 * BaseModule.getDefaultManager() after a null check that throws rather than returning null.
 */
package com.meldalio.joyn;

public final class ModuleProviderFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    /**
     * Private, so instances come only from create.
     */
    private ModuleProviderFactory(final BaseModule module) {
        if (!ModuleProviderFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }
    
    public static dagger.internal.Factory<ActivityTracker2> create(final BaseModule baseModule) {
        return new ModuleProviderFactory(baseModule);
    }
    
    @Override
    public final Object get() {
        // No provider is involved; the instance comes solely from this static call.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.getDefaultManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
