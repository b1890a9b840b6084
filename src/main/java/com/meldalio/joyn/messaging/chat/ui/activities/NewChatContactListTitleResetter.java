/*
 * Restores the default contact list title and clears the subtitle, unless the activity's
 * updateHeaderIfShown reports true, in which case nothing else changes.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;

final class NewChatContactListTitleResetter implements Runnable {
    final NewChatContactListActivity activity;

    NewChatContactListTitleResetter(NewChatContactListActivity newChatContactListActivity) {
        this.activity = newChatContactListActivity;
    }

    @Override
    public final void run() {
        if (!this.activity.updateHeaderIfShown()) {
            this.activity.setTitle(R.string.contact_list_header);
            this.activity.setSubTitle(null);
        }
    }
}
