/*
 * Shows the quick-reply hint tooltip below the activity's root layout, for use as a delayed task.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.ui.widget.Tooltip;

final class TooltipRunnable implements Runnable {

    final QuickReplyActivity activity;

    TooltipRunnable(QuickReplyActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        // The task may run after the user has left, so it does nothing once the activity is
        // finishing or destroyed.
        if (activity.isFinishing()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }
        // The tooltip stays for 5000 ms, that is five seconds.
        Tooltip.create(activity)
                .setText(activity.getString(R.string.quick_reply_tooltip))
                .setDisplayDuration(5000)
                .showBelow((LinearLayout) activity.findCachedView(ResourceIds.ViewIds.rootView));
    }
}
