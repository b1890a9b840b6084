/*
 * Scrolls the activity's chat list to a fixed adapter position. The activity's prepareScroll is
 * called first, so that step always precedes the layout manager's move.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ScrollToPositionRunnable implements Runnable {
    final BaseChatActivity activity;
    final int position;

    ScrollToPositionRunnable(BaseChatActivity baseChatActivity, int i) {
        this.activity = baseChatActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        this.activity.prepareScroll();
        this.activity.layoutManager.scrollToPosition(this.position);
    }
}
