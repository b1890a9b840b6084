package com.meldalio.joyn;

import com.brasavik.rcs.provider.settings.RcsSettings;
import timber.log.Timber;

final class DeactivateAgnosticModeAction extends b.f.b.k implements b.f.a.a_2 {
    public static final DeactivateAgnosticModeAction INSTANCE = new DeactivateAgnosticModeAction();

    DeactivateAgnosticModeAction() {
        super(0);
    }

    @Override
    public final Object a() {
        Timber.d("Provisioning service deactivated, changing agnostic mode to true");
        RcsSettings.getInstance().setSimAgnosticMode(true);
        RcsApplication.getInstance().reconnect(true, true, true, true);
        return b.m.a;
    }
}
