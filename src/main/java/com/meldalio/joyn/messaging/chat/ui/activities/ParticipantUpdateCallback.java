/*
 * Deferred action holding one string, stored as the activity's pending action and run by
 * OptionsMenuObserver when the observed value becomes false.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ParticipantUpdateCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;
    final String text;

    ParticipantUpdateCallback(ChatOne2OneActivity chatOne2OneActivity, String str) {
        this.activity = chatOne2OneActivity;
        this.text = str;
    }

    @Override
    public final void execute() {
        // This pending action sends the stored text through sendTextMessage.
        this.activity.sendTextMessage(this.text);
    }
}
