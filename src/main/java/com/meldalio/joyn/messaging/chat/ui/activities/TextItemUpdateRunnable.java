/*
 * Rebinds the single row showing the given text item. Its adapter position is looked up when the
 * runnable runs rather than when it was built, so inserts made in between are taken into account.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.TextItem;

final class TextItemUpdateRunnable implements Runnable {
    final BaseChatActivity activity;
    final TextItem item;

    TextItemUpdateRunnable(BaseChatActivity baseChatActivity, TextItem textItem) {
        this.activity = baseChatActivity;
        this.item = textItem;
    }

    @Override
    public final void run() {
        this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(this.item));
    }
}
