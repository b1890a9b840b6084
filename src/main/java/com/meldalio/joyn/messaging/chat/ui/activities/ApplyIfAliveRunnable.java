/*
 * Posted work that passes its stored flag to applyComposeRules, skipped once the activity is
 * finishing so a late run does not touch a closing screen.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ApplyIfAliveRunnable implements Runnable {
    final ChatOne2OneActivity activity;
    final boolean show;

    ApplyIfAliveRunnable(ChatOne2OneActivity chatOne2OneActivity, boolean z) {
        this.activity = chatOne2OneActivity;
        this.show = z;
    }

    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            this.activity.applyComposeRules(this.show);
        }
    }
}
