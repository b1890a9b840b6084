/*
 * Receiver that logs every action it gets and, when the media scanner finishes, refreshes the chat
 * history list.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import timber.log.Timber;

final class MediaScanReceiver extends BroadcastReceiver {
    final ChatOne2OneActivity activity;

    MediaScanReceiver(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.d("BroadcastReceiver: %1$s", action);
        if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(action)) {
            Timber.d("Media scanner finished so update history list.");
            // With no adapter yet there is nothing to refresh; the refresh itself is posted to
            // uiHandler rather than run inside onReceive.
            if (this.activity.chatAdapter != null) {
                this.activity.uiHandler.post(new HistoryRefresher(this));
            }
        }
    }
}
