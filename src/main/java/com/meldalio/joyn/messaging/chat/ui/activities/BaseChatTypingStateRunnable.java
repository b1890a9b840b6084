/*
 * Updates the chat subtitle to show or clear the typing indicator, but only while no action mode
 * is active.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;

final class BaseChatTypingStateRunnable implements Runnable {
    final BaseChatActivity activity;
    final boolean typing;

    BaseChatTypingStateRunnable(BaseChatActivity baseChatActivity, boolean typing) {
        this.activity = baseChatActivity;
        this.typing = typing;
    }

    @Override
    public final void run() {
        // While an action mode is shown the subtitle is left untouched, so the update is dropped
        // rather than queued.
        if (this.activity.actionMode == null) {
            if (this.typing) {
                this.activity.setSubTitleIcon(R.drawable.ic_is_typing);
                this.activity.setSubTitle(this.activity.getTypingText());
                return;
            }
            this.activity.clearSubtitle();
        }
    }
}
