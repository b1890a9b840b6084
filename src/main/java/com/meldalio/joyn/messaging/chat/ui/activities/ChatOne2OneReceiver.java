/*
 * Broadcast receiver that routes four intent actions to refresh steps on the one-to-one chat
 * activity; any other action is only logged.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import timber.log.Timber;

final class ChatOne2OneReceiver extends BroadcastReceiver {
    final ChatOne2OneActivity activity;

    ChatOne2OneReceiver(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getAction may return null; each equals is called on the string constant, so a null
        // action matches no branch.
        String action = intent.getAction();
        Timber.v("On receive action [action=%1$s]", action);
        if ("android.intent.action.PHONE_STATE".equals(action)) {
            this.activity.updateInCallUi();
            this.activity.refreshActionBar();
        } else if ("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED".equals(action)) {
            // On a display-preferences change the list scrolls to the bottom first, then the chat
            // is reloaded with false as the argument.
            this.activity.scrollToBottom();
            this.activity.loadChat(false);
        } else if ("com.meldalio.joyn.intent.action.ACTION_WALLPAPER_CHANGED".equals(action)) {
            this.activity.updateBackground();
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            this.activity.refreshComposeRules(true);
        }
    }
}
