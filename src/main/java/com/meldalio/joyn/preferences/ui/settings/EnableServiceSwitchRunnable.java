/*
 * Runnable that sets the fragment's service switch to the enabled state captured at construction,
 * so passing false disables it. The switch is looked up when run, and a missing switch makes the
 * run a no-op.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.support.v7.preference.SwitchPreferenceCompat;

final class EnableServiceSwitchRunnable implements Runnable {

    final ServiceSettingsFragment fragment;

    final boolean enabled;

    @Override
    public final void run() {
        SwitchPreferenceCompat serviceSwitch = ServiceSettingsFragment.getServiceSwitch(this.fragment);
        if(serviceSwitch != null) {
            serviceSwitch.setEnabled(this.enabled);
        }

    }

    EnableServiceSwitchRunnable(final ServiceSettingsFragment fragment, final boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

}
