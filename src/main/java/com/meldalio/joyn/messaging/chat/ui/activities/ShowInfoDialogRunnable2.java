/*
 * Builds and shows an info dialog with the given title, message and an OK button, and attaches a
 * ControllerDismissListener built from this runnable. historyId is not shown in the dialog; it is
 * only stored here and travels with the runnable handed to the dismiss listener.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

final class ShowInfoDialogRunnable2 implements Runnable {
    final BaseChatActivity activity;
    final String title;
    final String message;
    final HistoryId historyId;

    ShowInfoDialogRunnable2(BaseChatActivity baseChatActivity, String title, String message, HistoryId historyId) {
        this.activity = baseChatActivity;
        this.title = title;
        this.message = message;
        this.historyId = historyId;
    }

    @Override
    public final void run() {
        Dialog d = new InfoDialog.Builder(this.activity).setTitleText(this.title).setMessageText(this.message).setButtonLabelRes(R.string.info_dialog_ok).create();
        d.setOnDismissListener(new ControllerDismissListener(this));
        d.show();
    }
}
