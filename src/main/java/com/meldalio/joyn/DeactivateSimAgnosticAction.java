package com.meldalio.joyn;

import com.brasavik.rcs.provider.settings.RcsSettings;
import timber.log.Timber;

/**
 * Stateless action; share INSTANCE instead of creating new copies.
 */
final class DeactivateSimAgnosticAction extends b.f.b.k implements b.f.a.a_2 {
    public static final DeactivateSimAgnosticAction INSTANCE = new DeactivateSimAgnosticAction();

    DeactivateSimAgnosticAction() {
        super(0);
    }

    @Override
    public final Object a() {
        Timber.d("Provisioning service deactivated, changing agnostic mode to false");
        RcsSettings instance = RcsSettings.getInstance();
        b.f.b.j.a(instance, "RcsSettings.getInstance()");
        // Cleared before reconnecting, so the reconnect below starts with agnostic mode already
        // off.
        instance.setSimAgnosticMode(false);
        RcsApplication.getInstance().reconnect(true, true, true, true);
        return b.m.a;
    }
}
