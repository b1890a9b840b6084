package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class BaseChatStopControllerListener implements View.OnClickListener {
    final BaseChatActivity activity;

    BaseChatStopControllerListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onClick(View view) {
        // Opens the terms the user has not accepted yet, then hides the info box (8 is View.GONE).
        this.activity.getActivityController().showTermsAndConditions();
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, View.GONE);
    }
}
