package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;

/**
 * Runnable that sets the subtitle icon from the activity's offline flag.
 */
final class SubTitleIconUpdater implements Runnable {
    final GroupChatActivity activity;

    SubTitleIconUpdater(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Offline-state icon only while offline is true; otherwise 0 is passed.
        this.activity.setSubTitleIcon(this.activity.offline ?
                R.drawable.ic_subscriber_state_offline : 0);
    }
}
