/*
 * Persists a privacy switch's state: each time the switch toggles, the new checked value is
 * written as a boolean preference under the key taken from the bound privacy entry.
 */
package com.meldalio.joyn.preferences.ui.activities;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.meldalio.joyn.preferences.JoynPreferences;

final class PrivacySwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SwitchCompat switchView;
    final PrivacyPreferencesActivity.PrivacyEntry setting;

    PrivacySwitchListener(SwitchCompat switchCompat, PrivacyPreferencesActivity.PrivacyEntry privacyEntry) {
        this.switchView = switchCompat;
        this.setting = privacyEntry;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The context comes from the stored switch, not from the button passed to the callback.
        Context context = this.switchView.getContext();
        JoynPreferences.putBooleanPref(context, this.setting.getPreference(), isChecked);
    }
}
