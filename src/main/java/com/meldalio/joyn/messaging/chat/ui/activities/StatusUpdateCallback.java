/*
 * Deferred action holding one string; when run as the activity's pending action, it copies that
 * string to the clipboard.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class StatusUpdateCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;
    final String text;

    StatusUpdateCallback(ChatOne2OneActivity chatOne2OneActivity, String str) {
        this.activity = chatOne2OneActivity;
        this.text = str;
    }

    @Override
    public final void execute() {
        this.activity.copyToClipboard(this.text);
    }
}
