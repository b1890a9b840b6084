/*
 * Gives input focus to the subject field of GroupChatSubjectActivity. subjectEditText must be set
 * before this runs.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class SubjectFocusRunnable implements Runnable {
    final GroupChatSubjectActivity activity;

    SubjectFocusRunnable(GroupChatSubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.subjectEditText.requestFocus();
    }
}
