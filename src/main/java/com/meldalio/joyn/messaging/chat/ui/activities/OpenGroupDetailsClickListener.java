/*
 * Click handler that starts the group chat details screen for the activity's chatId, which is read
 * at the moment of the click.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class OpenGroupDetailsClickListener implements View.OnClickListener {
    final GroupChatActivity activity;

    OpenGroupDetailsClickListener(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(GroupChatDetailsActivity.createIntent(this.activity, this.activity.chatId));
    }
}
