package com.meldalio.joyn;

import com.meldalio.joyn.start.ui.layout.StartLayoutHook;

public final class ProvideStartPresenterFactory implements a.a.b_2 {
    private static final boolean assertionsDisabled;
    private final AppModule module;

    static {
        // This is always true, so the constructor's null check never throws and a null module is
        // accepted.
        assertionsDisabled = true;
    }

    private ProvideStartPresenterFactory(AppModule module) {
        if (assertionsDisabled || module != null) {
            this.module = module;
            return;
        }
        throw new AssertionError();
    }

    @Override
    public final Object a() {
        return (StartLayoutHook) a.a.d_2.a(StartLayoutHook.DEFAULT, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<StartLayoutHook> create(AppModule module) {
        return new ProvideStartPresenterFactory(module);
    }
}
