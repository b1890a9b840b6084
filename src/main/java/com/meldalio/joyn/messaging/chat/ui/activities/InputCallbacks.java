/*
 * Connects the audio recorder's events to the compose bar.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.widget.AudioRecordView;

final class InputCallbacks implements AudioRecordView.RecordingListener {
    final BaseChatActivity activity;

    InputCallbacks(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onTimeout() {
        // On timeout, typing is disabled and the recorder's buttons are shown, which leaves the
        // user to send or cancel.
        this.activity.inputCompose.setInputEnabled(false);
        this.activity.inputWave.showButtons();
    }

    @Override
    public final void onSend(String str) {
        // Sending hides the recorder, enables typing again, passes the recorded string to
        // sendFilePreview and then rebuilds the menu. Cancel does the same steps without the send.
        this.activity.inputWave.hideView();
        this.activity.inputCompose.setInputEnabled(true);
        this.activity.sendFilePreview(str);
        this.activity.setupMenu();
    }

    @Override
    public final void onCancel() {
        this.activity.inputWave.hideView();
        this.activity.inputCompose.setInputEnabled(true);
        this.activity.setupMenu();
    }
}
