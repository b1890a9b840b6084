/*
 * Observer that syncs the fragment's service switch with each reported activation value. A null
 * value falls back to the stored flag in the fragment's RcsSettings, so the switch still shows a
 * definite state. After every update the switch is looked up again and re-enabled, which undoes a
 * disable such as the one DisableServiceSwitchRunnable applies. If the fragment has no switch,
 * both steps are skipped.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.arch.lifecycle.Observer;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * Syncs the service switch with the reported RCS activation state.
 */
final class ServiceActivatedObserver<T> implements Observer {

    final ServiceSettingsFragment fragment;

    @Override
    public final void onChanged(Object value) {
        Boolean activated = (Boolean)value;
        SwitchPreferenceCompat serviceSwitch = ServiceSettingsFragment.getServiceSwitch(this.fragment);
        if(serviceSwitch != null) {
            boolean checked;
            if(activated != null) {
                checked = activated.booleanValue();
            } else {
                RcsSettings settings = ServiceSettingsFragment.getRcsSettings(this.fragment);
                checked = settings.isServiceActivated();
            }

            serviceSwitch.setChecked(checked);
        }

        SwitchPreferenceCompat switchToEnable = ServiceSettingsFragment.getServiceSwitch(this.fragment);
        if(switchToEnable != null) {
            switchToEnable.setEnabled(true);
        }

    }

    ServiceActivatedObserver(final ServiceSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
