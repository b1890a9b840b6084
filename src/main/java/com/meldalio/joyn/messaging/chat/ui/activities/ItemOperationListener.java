package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ItemOperationsView;

final class ItemOperationListener implements ItemOperationsView.OptionSelectionListener {
    final BaseChatActivity activity;

    ItemOperationListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onItemOperation(int i, int i2) {
        if (i == R.id.chat_item_op_delete) {
            this.activity.showItemCount(i2);
        }
    }
}
