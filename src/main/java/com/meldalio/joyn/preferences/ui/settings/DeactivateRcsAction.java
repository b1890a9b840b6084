package com.meldalio.joyn.preferences.ui.settings;

final class DeactivateRcsAction extends b.f.b.k implements b.f.a.a_2 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object a() {
        // Only asks the view model to deactivate; the switch is updated later by its observer.
        ServiceSettingsFragment.getRcsActivationViewModel(this.fragment).deactivate();
        return b.m.a;
    }

    DeactivateRcsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
