/*
 * Stores the inverse of a checkbox's state in the "show_chat_sms_info" boolean preference, so
 * checking the box turns that setting off and unchecking turns it back on.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.widget.CompoundButton;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;

final class ShowChatSmsInfoListener implements CompoundButton.OnCheckedChangeListener {
    final InfoBox infoBox;

    ShowChatSmsInfoListener(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        JoynPreferences.putBooleanPref(RcsApplication.getInstance(),
                "show_chat_sms_info", !isChecked);
    }
}
