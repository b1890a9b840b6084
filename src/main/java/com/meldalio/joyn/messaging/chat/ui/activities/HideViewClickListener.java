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
        // Calls access$1900 first, then hides the info box; 8 is View.GONE, so it stops taking
        // layout space.
        BroadcastActivity.access$1900(this.activity);
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, 8);
    }
}
