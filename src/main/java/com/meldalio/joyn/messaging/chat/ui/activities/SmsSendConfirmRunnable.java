/*
 * Shows a confirmation dialog asking whether to send the given text as SMS; the answer goes to
 * SmsSendConfirmListener, which reads this runnable's activity, message and text.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.chat.rcs.HistoryStatusEvent;

final class SmsSendConfirmRunnable implements Runnable {
    final ChatOne2OneActivity activity;
    final HistoryStatusEvent message;
    final String text;

    SmsSendConfirmRunnable(ChatOne2OneActivity chatOne2OneActivity, String str, HistoryStatusEvent historyStatusEvent) {
        this.activity = chatOne2OneActivity;
        this.text = str;
        this.message = historyStatusEvent;
    }

    @Override
    public final void run() {
        // The subtitle is the explanation string formatted with the text; button one accepts and
        // button two cancels.
        new ConfirmDialog.Builder(this.activity).setTitle(R.string.sms_send_dialog_title).setSubtitle(this.activity.getString(R.string.sms_send_dialog_explanation, this.text)).setButtonOneText(R.string.sms_send_dialog_accept).setButtonTwoText(R.string.sms_send_dialog_cancel).setListener(new SmsSendConfirmListener(this)).create().show();
    }
}
