/*
 * Writes the negated checkbox state to the "pref_show_invite_to_message_plus" boolean preference
 * on every toggle, so a checked box stores false and an unchecked one true.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.widget.CompoundButton;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;

final class ShowInviteToMessagePlusListener implements CompoundButton.OnCheckedChangeListener {
    final InfoBox infoBox;

    ShowInviteToMessagePlusListener(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        JoynPreferences.putBooleanPref(RcsApplication.getInstance(),
                "pref_show_invite_to_message_plus", !isChecked);
    }
}
