/*
 * Drives the contextual action bar shown while history entries are selected: it inflates the
 * delete menu, deletes the log rows of the chosen contacts, and on close takes the adapter out of
 * selection mode.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brasavik.rcs.provider.ipcall.IPCallData;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.meldalio.joyn.R;

import java.util.Set;

final class HistoryActionModeCallback implements ActionMode.Callback
{
    final VideoCallHistoryActivity activity;

    HistoryActionModeCallback(final VideoCallHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu was not changed after creation.
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode)
    {
        // This also runs when mode.finish() below closes the mode, so the shared selection set is
        // emptied only after the delete query has been built from it.
        activity.historyAdapter.exitSelectionMode();
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        activity.getMenuInflater().inflate(R.menu.menu_video_call_history_action_mode, menu);

        return true;
    }

    // This callback gets triggered when the contextual action mode from history list is open and
    // user selects one of the menu item.
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.menu_item_delete)
        {
            // This is the adapter's own live set, holding contact values toggled by taps and long
            // presses.
            Set<String> selection = activity.historyAdapter.getSelectedContacts();

            if (selection.size() > 0)
            {
                // Delete user selected entries from the logs
                activity.getContentResolver().delete(
                        IPCallData.getContentUri(activity.getActivity()),
                        DatabaseUtils.compileInClause("contact", selection),
                        null);
            }
            // destroy action mode.
            mode.finish();
        }
        return true;
    }
}
