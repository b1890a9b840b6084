/*
 * Carries an input mode so the activity can apply it later; run passes the stored mode to
 * setInputMode unchanged, whenever the runnable is executed.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class BaseChatDeferredRunnable implements Runnable {
    final BaseChatActivity.InputMode inputMode;
    final BaseChatActivity activity;

    BaseChatDeferredRunnable(BaseChatActivity baseChatActivity, BaseChatActivity.InputMode inputMode) {
        this.activity = baseChatActivity;
        this.inputMode = inputMode;
    }

    @Override
    public final void run() {
        this.activity.setInputMode(this.inputMode);
    }
}
