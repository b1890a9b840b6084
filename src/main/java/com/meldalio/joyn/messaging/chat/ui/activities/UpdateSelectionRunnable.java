/*
 * Toggles selection of one chat row inside an action mode and keeps the mode's title in step with
 * the selection.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v7.view.ActionMode;
import timber.log.Timber;

final class UpdateSelectionRunnable implements Runnable {
    final BaseChatActivity activity;
    final int position;
    final ActionMode actionMode;

    UpdateSelectionRunnable(BaseChatActivity baseChatActivity, int i, ActionMode actionMode) {
        this.activity = baseChatActivity;
        this.position = i;
        this.actionMode = actionMode;
    }

    @Override
    public final void run() {
        this.activity.chatAdapter.toggleItemSelection(this.position);
        Timber.d("Action mode selection. Selected position: %1$s", Integer.valueOf(this.position));
        // Deselecting the last selected item finishes the action mode. Otherwise the title shows
        // the selected count over the total; for example, 2 selected out of 40 rows reads 2/40,
        // and invalidate refreshes the mode's menu.
        if (this.activity.chatAdapter.getSelectedItems().size() == 0) {
            Timber.d("Action mode selection. No items selected.");
            this.actionMode.finish();
        } else {
            Timber.d("Action mode selection. Selected counter updated.");
            this.actionMode.setTitle(String.format("%1$s/%2$s", new Object[]{Integer.valueOf(this.activity.chatAdapter.getSelectedItems().size()), Integer.valueOf(this.activity.chatAdapter.getItemCount())}));
            this.actionMode.invalidate();
        }
        // The toggled row is rebound in both branches, so its highlight updates even when the
        // action mode ends.
        this.activity.chatAdapter.notifyItemChanged(this.position);
    }
}
