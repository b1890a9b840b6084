package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class BaseChatHideControllerListener implements View.OnClickListener {
    final BaseChatActivity activity;

    BaseChatHideControllerListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onClick(View view) {
        // Hides the activity controller and the info box (8 is View.GONE).
        this.activity.getActivityController().hide();
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, 8);
    }
}
