/*
 * Opens the contact list and then finishes GroupChatSubjectActivity, so the next screen is started
 * before this one closes.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class SubjectCloseListener implements View.OnClickListener {
    final GroupChatSubjectActivity activity;

    SubjectCloseListener(GroupChatSubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openContactList();
        this.activity.finish();
    }
}
