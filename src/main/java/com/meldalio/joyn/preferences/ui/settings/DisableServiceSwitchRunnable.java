/*
 * Runnable that disables the fragment's service switch, looked up at run time rather than at
 * construction; if the fragment has no switch at that moment, the run does nothing.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.support.v7.preference.SwitchPreferenceCompat;

final class DisableServiceSwitchRunnable implements Runnable {

    final ServiceSettingsFragment fragment;

    @Override
    public final void run() {
        final SwitchPreferenceCompat serviceSwitch = ServiceSettingsFragment.getServiceSwitch(this.fragment);
        if(serviceSwitch != null) {
            serviceSwitch.setEnabled(false);
        }

    }

    DisableServiceSwitchRunnable(final ServiceSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
