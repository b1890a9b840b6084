/*
 * Shows the stored message as a Toast of LENGTH_LONG duration, created from the application
 * context rather than from the activity itself.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final BaseChatActivity activity;
    final String message;

    ToastRunnable(BaseChatActivity baseChatActivity, String str) {
        this.activity = baseChatActivity;
        this.message = str;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
    }
}
