/*
 * Invalidates the options menu after every subject edit, so the menu is prepared again against the
 * new text. The before and on callbacks do nothing.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class SubjectTextWatcher implements TextWatcher {
    final GroupChatSubjectActivity activity;

    SubjectTextWatcher(GroupChatSubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
