/*
 * Stateless zero-argument callback, shared through INSTANCE, that calls stopCore on the
 * RcsApplication instance and returns Unit.
 */
package com.meldalio.joyn.preferences.ui.settings;

import com.meldalio.joyn.RcsApplication;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StopCoreAction extends Lambda implements Function0 {

    public static final StopCoreAction INSTANCE = new StopCoreAction();

    @Override
    public final Object invoke() {
        RcsApplication.getInstance().stopCore();
        return Unit.INSTANCE;
    }

    StopCoreAction() {
        super(0);
    }
}
