/*
 * Click handler for the chat info box that starts deactivation through the activity's multi-client
 * controller.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class BaseChatAttachmentCloseListener implements View.OnClickListener {
    final BaseChatActivity activity;

    BaseChatAttachmentCloseListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.multiClientController.launchDeactivation();
        // The box is hidden with GONE, so it also stops taking layout space.
        ViewUtils.setVisibilityIfChanged(this.activity.infoBox, View.GONE);
    }
}
