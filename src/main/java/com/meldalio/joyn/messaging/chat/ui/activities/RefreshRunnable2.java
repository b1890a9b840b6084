/*
 * Tells the activity's chat adapter that its whole data set changed, so every visible row is
 * rebound.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class RefreshRunnable2 implements Runnable {
    final BaseChatActivity activity;

    RefreshRunnable2(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        this.activity.chatAdapter.notifyDataSetChanged();
    }
}
