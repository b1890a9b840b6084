/*
 * Watches touches on the chat list so that the menu and keyboard can be closed.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
    final BaseChatActivity activity;

    ScrollTouchListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only move events below the top edge of the compose bar trigger this. Returning false
        // leaves the event to the view's own scrolling.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && motionEvent.getY() > this.activity.inputCompose.getY()) {
            this.activity.hideMenuAndKeyboard();
        }
        return false;
    }
}
