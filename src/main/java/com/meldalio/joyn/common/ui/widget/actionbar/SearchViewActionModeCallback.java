/*
 * Suppresses the text-selection action mode on a CustomSearchView's query field. The search view
 * installs it only before Marshmallow, and only when the field is an EditText.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

final class SearchViewActionModeCallback implements ActionMode.Callback {

    final CustomSearchView searchView;

    SearchViewActionModeCallback(CustomSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ((EditText) searchView.searchSrcText).setSelection(0, 0);
        // Returning false cancels the action mode, so no copy or paste bar appears.
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    }
}
