/*
 * Click handler that asks the activity's controller to start the RCS service and then shows the
 * status box again.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class BaseChatStartControllerListener implements View.OnClickListener {
    final BaseChatActivity activity;

    BaseChatStartControllerListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getActivityController().startRcsServiceByClick();
        this.activity.showStatusBox();
    }
}
