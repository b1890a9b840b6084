/*
 * Closes the quick-reply screen when the view this listener is attached to is clicked, by
 * finishing the activity it holds.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final QuickReplyActivity activity;

    CloseClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
