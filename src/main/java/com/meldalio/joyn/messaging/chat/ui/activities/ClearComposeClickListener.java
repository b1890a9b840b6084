package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class ClearComposeClickListener implements View.OnClickListener {
    final ChatOne2OneActivity activity;

    ClearComposeClickListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onClick(View view) {
        // Asks to become the default SMS app before dismissing the info box.
        this.activity.openDefaultSmsApp();
        this.activity.infoBox.dismiss();
    }
}
