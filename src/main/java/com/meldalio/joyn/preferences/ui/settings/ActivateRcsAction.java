package com.meldalio.joyn.preferences.ui.settings;

final class ActivateRcsAction extends b.f.b.k implements b.f.a.a_2 {

    final ServiceSettingsFragment fragment;

    /**
     * Only asks the view model to activate; the switch is updated later by its observer.
     */
    @Override
    public final Object a() {
        ServiceSettingsFragment.getRcsActivationViewModel(this.fragment).activate();
        return b.m.a;
    }

    ActivateRcsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
