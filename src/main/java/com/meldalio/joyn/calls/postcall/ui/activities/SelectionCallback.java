/*
 * Suppresses the text-selection action bar on the post-call input: creating the action mode
 * collapses the selection and returns false, which per Android's ActionMode contract cancels the
 * mode.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class SelectionCallback implements ActionMode.Callback {

    final PostCallActivity activity;

    SelectionCallback(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Moving the cursor to the start clears the highlighted range, so no selection remains
        // once the bar is refused.
        activity.input.setSelection(0, 0);
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
