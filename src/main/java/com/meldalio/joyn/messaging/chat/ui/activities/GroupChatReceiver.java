/*
 * Broadcast receiver for the group chat that reacts to two app actions. A display-preferences
 * change scrolls to the bottom and reloads the chat, a wallpaper change updates the background,
 * and any other action is ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupChatReceiver extends BroadcastReceiver {
    final GroupChatActivity activity;

    GroupChatReceiver(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED".equals(action)) {
            this.activity.scrollToBottom();
            this.activity.loadChat(false);
        } else if ("com.meldalio.joyn.intent.action.ACTION_WALLPAPER_CHANGED".equals(action)) {
            this.activity.updateBackground();
        }
    }
}
