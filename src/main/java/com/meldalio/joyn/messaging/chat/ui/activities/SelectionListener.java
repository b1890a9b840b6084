/*
 * While an action mode is open, passes each bubble tap's position to updateActionModeSelection
 * along with the action mode captured when this listener was built.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v7.view.ActionMode;

import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;

final class SelectionListener implements ChatRecyclerView.BubbleTapListener {
    final BaseChatActivity activity;
    final ActionMode actionMode;

    SelectionListener(BaseChatActivity baseChatActivity, ActionMode actionMode) {
        this.activity = baseChatActivity;
        this.actionMode = actionMode;
    }

    @Override
    public final void onBubbleTap(int i) {
        this.activity.updateActionModeSelection(this.actionMode, i);
    }
}
