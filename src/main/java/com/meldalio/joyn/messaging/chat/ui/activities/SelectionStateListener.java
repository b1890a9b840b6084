/*
 * Keeps the search next and previous menu items enabled only when moving in that direction is
 * possible.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;

final class SelectionStateListener implements ChatWordSearcher.MatchListener {
    final BaseChatActivity activity;

    SelectionStateListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onMatchUpdated(int count, boolean isFirst, boolean isLast) {
        // Both items need at least one match. Next is disabled on the last match and previous on
        // the first; for example, three matches with the first one current enables next only. Null
        // items are skipped.
        if (this.activity.nextItem != null) {
            this.activity.nextItem.setEnabled(count > 0 && !isLast);
        }
        if (this.activity.previousItem != null) {
            this.activity.previousItem.setEnabled(count > 0 && !isFirst);
        }
    }
}
