/*
 * Zero-argument callback that asks the fragment's RCS activation view model to activate the
 * service and returns Unit, so a confirm dialog can run it as its action.
 */
package com.meldalio.joyn.preferences.ui.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActivateRcsAction extends Lambda implements Function0 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object invoke() {
        ServiceSettingsFragment.getRcsActivationViewModel(this.fragment).activate();
        return Unit.INSTANCE;
    }

    ActivateRcsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
