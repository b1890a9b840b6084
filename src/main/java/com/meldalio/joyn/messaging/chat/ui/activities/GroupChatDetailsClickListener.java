/*
 * Opens the picture options of GroupChatDetailsActivity through its static showPictureOptions,
 * ignoring which view was clicked.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class GroupChatDetailsClickListener implements View.OnClickListener {
    final GroupChatDetailsActivity activity;

    GroupChatDetailsClickListener(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GroupChatDetailsActivity.showPictureOptions(this.activity);
    }
}
