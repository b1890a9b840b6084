package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class ClearComposeClickListener implements View.OnClickListener {
    final ChatOne2OneActivity activity;

    ClearComposeClickListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onClick(View view) {
        // Calls access$3200 before dismissing the info box.
        ChatOne2OneActivity.access$3200(this.activity);
        this.activity.infoBox.dismiss();
    }
}
