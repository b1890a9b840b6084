/*
 * Singleton no-argument Kotlin function object for a deactivated provisioning service. It switches
 * SIM-agnostic mode off in RcsSettings, then asks the application to reconnect.
 */
package com.meldalio.joyn;

import com.brasavik.rcs.provider.settings.RcsSettings;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DeactivateSimAgnosticAction extends Lambda implements Function0 {
    public static final DeactivateSimAgnosticAction INSTANCE = new DeactivateSimAgnosticAction();

    DeactivateSimAgnosticAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        Timber.d("Provisioning service deactivated, changing agnostic mode to false");
        RcsSettings instance = RcsSettings.getInstance();
        // Throws if RcsSettings.getInstance() returns null, before any setting is written.
        Intrinsics.checkExpressionValueIsNotNull(instance, "RcsSettings.getInstance()");
        instance.setSimAgnosticMode(false);
        // The reconnect runs after the write, so it sees agnostic mode already turned off.
        RcsApplication.getInstance().reconnect(true, true, true, true);
        return Unit.INSTANCE;
    }
}
