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
        // Starts the RCS service through the access checker, then hides the info box (8 is View.GONE).
        this.activity.getActivityController().startRcsServiceByClick();
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, View.GONE);
    }
}
