/*
 * Fills the compose field with the default SMS invite text, replacing whatever was typed, then
 * dismisses the info box.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.joyn.R;

final class SmsInviteDefaultTextClickListener implements View.OnClickListener {
    final ChatOne2OneActivity activity;

    SmsInviteDefaultTextClickListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.inputCompose.getEditText().setText(R.string.sms_invite_send_dialog_default_text);
        this.activity.infoBox.dismiss();
    }
}
