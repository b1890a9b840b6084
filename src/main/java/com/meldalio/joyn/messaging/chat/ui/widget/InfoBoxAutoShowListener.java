/*
 * Writes the inverse of the checkbox state to the SMS never-ask-again preference through the
 * application instance; a checked box stores false, an unchecked one true.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.widget.CompoundButton;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;

final class InfoBoxAutoShowListener implements CompoundButton.OnCheckedChangeListener {
    final InfoBox infoBox;

    InfoBoxAutoShowListener(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        JoynPreferences.setSmsNeverAskAgain(RcsApplication.getInstance(), !isChecked);
    }
}
