/*
 * Zero-argument callback that asks the fragment's RCS activation view model to deactivate the
 * service and returns Unit, so a confirm dialog can run it as its action.
 */
package com.meldalio.joyn.preferences.ui.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeactivateRcsAction extends Lambda implements Function0 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object invoke() {
        ServiceSettingsFragment.getRcsActivationViewModel(this.fragment).deactivate();
        return Unit.INSTANCE;
    }

    DeactivateRcsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
