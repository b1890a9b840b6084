package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class HideViewClickListener implements View.OnClickListener {
    final BroadcastActivity activity;

    HideViewClickListener(BroadcastActivity broadcastActivity) {
        this.activity = broadcastActivity;
    }

    @Override
    public final void onClick(View view) {
        // Asks to become the default SMS app first, then hides the info box; 8 is View.GONE, so it stops taking
        // layout space.
        this.activity.requestDefaultSmsApp();
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, View.GONE);
    }
}
