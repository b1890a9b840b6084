/*
 * Refuses every action mode for GroupChatSubjectActivity. Returning false from onCreateActionMode
 * aborts the mode before any menu is shown, so the other callbacks have nothing to handle.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class EmptyActionModeCallback implements ActionMode.Callback {
    final GroupChatSubjectActivity activity;

    EmptyActionModeCallback(GroupChatSubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
