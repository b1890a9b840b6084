/*
 * Turns the chat text input's action mode into a no-op: when the mode is about to open, the
 * input's selection collapses to position 0 and creation is refused, so no contextual menu
 * appears.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class ChatInputActionModeCallback implements ActionMode.Callback {
    final ChatInputFragment fragment;

    ChatInputActionModeCallback(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        fragment.textInput.setSelection(0, 0);
        // Returning false here cancels the action mode before it is shown, so the other callbacks
        // do nothing visible.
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
