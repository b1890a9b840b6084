/*
 * Maps the clicked mute dialog row's id to a mute call on the chat, then dismisses the dialog.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;
import android.widget.AdapterView;

final class MuteItemClickListener implements AdapterView.OnItemClickListener {
    final BaseChatActivity activity;

    MuteItemClickListener(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching is on the item id, not the position. 86400000 ms is 24 hours and 604800000 ms
        // is seven days.
        if (id == 2131821175L) {
            // mute for one day
            this.activity.messagingApi.muteChat(this.activity.getChatId(), 86400000L);
        } else if (id == 2131821177L) {
            // mute for one week
            this.activity.messagingApi.muteChat(this.activity.getChatId(), 604800000L);
        } else if (id == 2131821176L) {
            this.activity.messagingApi.muteChatNotifications(this.activity.getChatId());
        }

        // Runs for every click, including ids that match no branch.
        this.activity.dismissMuteDialog();
    }
}
