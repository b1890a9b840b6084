/*
 * Posted work that calls refreshContent on the activity, skipped if the activity is already
 * finishing when it runs.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class RefreshIfAliveRunnable implements Runnable {
    final ChatOne2OneActivity activity;

    RefreshIfAliveRunnable(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            this.activity.refreshContent();
        }
    }
}
