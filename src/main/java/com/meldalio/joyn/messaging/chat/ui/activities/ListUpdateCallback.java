/*
 * Deferred action holding two lists that it hands to sendMessage when run as the activity's
 * pending action.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import java.util.List;

final class ListUpdateCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;
    final List ids;
    final List recipients;

    /**
     * The constructor takes recipients before ids, and sendMessage receives them in that same
     * order.
     */
    ListUpdateCallback(ChatOne2OneActivity chatOne2OneActivity, List recipients, List ids) {
        this.activity = chatOne2OneActivity;
        this.recipients = recipients;
        this.ids = ids;
    }

    @Override
    public final void execute() {
        this.activity.sendMessage(this.recipients, this.ids);
    }
}
