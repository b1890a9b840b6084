/*
 * Provides the static StartLayoutHook.defaultHook on each get().
 */
package com.meldalio.joyn;

import com.meldalio.joyn.start.ui.layout.StartLayoutHook;

public final class ProvideStartPresenterFactory implements dagger.internal.Factory {
    private static final boolean assertionsDisabled;
    private final AppModule module;

    static {
        assertionsDisabled = true;
    }

    /**
     * With assertionsDisabled always true, the check is skipped and module is stored even when it
     * is null.
     */
    private ProvideStartPresenterFactory(AppModule module) {
        if (assertionsDisabled || module != null) {
            this.module = module;
            return;
        }
        throw new AssertionError();
    }

    @Override
    public final Object get() {
        // Throws a NullPointerException if defaultHook is null at the time get() runs.
        return dagger.internal.Preconditions.checkNotNull(StartLayoutHook.defaultHook, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<StartLayoutHook> create(AppModule module) {
        return new ProvideStartPresenterFactory(module);
    }
}
