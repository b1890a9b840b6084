package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.view.View;

/**
 * Sends the typed reply to the chat of the message on the current page.
 */
final class ReplyClickListener implements View.OnClickListener {
    final QuickReplyActivity activity;

    ReplyClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.sendReply();
    }
}
