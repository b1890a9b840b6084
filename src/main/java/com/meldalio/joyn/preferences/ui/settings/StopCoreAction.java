package com.meldalio.joyn.preferences.ui.settings;

import com.meldalio.joyn.RcsApplication;

final class StopCoreAction extends b.f.b.k implements b.f.a.a_2 {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final StopCoreAction INSTANCE = new StopCoreAction();

    @Override
    public final Object a() {
        RcsApplication.getInstance().stopCore();
        return b.m.a;
    }

    StopCoreAction() {
        super(0);
    }
}
