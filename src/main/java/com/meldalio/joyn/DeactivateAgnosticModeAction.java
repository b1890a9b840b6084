/*
 * A stateless Kotlin function of no arguments, shared through INSTANCE. It turns SIM agnostic mode
 * on in the RCS settings, makes the application reconnect, and returns Unit.
 */
package com.meldalio.joyn;

import com.brasavik.rcs.provider.settings.RcsSettings;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeactivateAgnosticModeAction extends Lambda implements Function0 {
    public static final DeactivateAgnosticModeAction INSTANCE = new DeactivateAgnosticModeAction();

    DeactivateAgnosticModeAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        Timber.d("Provisioning service deactivated, changing agnostic mode to true");
        RcsSettings.getInstance().setSimAgnosticMode(true);
        // The setting is written before reconnecting, so the reconnect already sees agnostic mode
        // on.
        RcsApplication.getInstance().reconnect(true, true, true, true);
        return Unit.INSTANCE;
    }
}
