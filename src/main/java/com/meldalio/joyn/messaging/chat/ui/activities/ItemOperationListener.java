/*
 * Passes the chosen swipe option to the activity, identified by option id and adapter position.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.list.SwipeOptionsHandler;

/**
 * The options a swipe reveals beside a message: delete removes it.
 */
final class ItemOperationListener implements SwipeOptionsHandler.OptionSelectionListener {
    final BaseChatActivity activity;

    ItemOperationListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onOptionSelected(int optionId, int adapterPosition) {
        // Any option id other than the delete id is ignored, so any new option needs its own
        // branch here.
        if (optionId == R.id.chat_item_op_delete) {
            this.activity.deleteItemAt(adapterPosition);
        }
    }
}
