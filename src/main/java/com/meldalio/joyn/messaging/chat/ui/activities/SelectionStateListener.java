package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;

final class SelectionStateListener implements ChatWordSearcher.MatchListener {
    final BaseChatActivity activity;

    SelectionStateListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onMatchUpdated(int i, boolean z, boolean z2) {
        if (this.activity.nextItem != null) {
            this.activity.nextItem.setEnabled(i > 0 && !z2);
        }
        if (this.activity.previousItem != null) {
            this.activity.previousItem.setEnabled(i > 0 && !z);
        }
    }
}
