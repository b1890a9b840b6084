/*
 * Copies a checkbox's checked state straight into the "alias_not_set_info_dismissed" boolean
 * preference, using the application instance as context, so a checked box means dismissed.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.widget.CompoundButton;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;

final class AliasNotSetInfoDismissListener implements CompoundButton.OnCheckedChangeListener {
    final InfoBox infoBox;

    AliasNotSetInfoDismissListener(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    /**
     * Runs on every toggle and stores the value as given, without the negation the sibling
     * checkbox listeners apply.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the checked state, so unchecking the box afterwards clears the
        // dismissed flag.
        JoynPreferences.putBooleanPref(RcsApplication.getInstance(),
                "alias_not_set_info_dismissed", isChecked);
    }
}
