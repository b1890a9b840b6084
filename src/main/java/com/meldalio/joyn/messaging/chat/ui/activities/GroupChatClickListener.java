/*
 * Click handler that hides the soft keyboard of the group chat activity on every click of the view
 * it is set on.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class GroupChatClickListener implements View.OnClickListener {
    final GroupChatActivity activity;

    GroupChatClickListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.hideInputKeyboard();
    }
}
