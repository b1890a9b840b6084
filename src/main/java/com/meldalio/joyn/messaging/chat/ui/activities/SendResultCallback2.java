/*
 * Send callback for the alternative messaging path: on success it looks up the transfer state for
 * the new history entry and resets the compose area; on error it logs and shows a toast.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import timber.log.Timber;

final class SendResultCallback2 implements AlternativeMessagingManager.Callback {
    final ChatOne2OneActivity activity;

    SendResultCallback2(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onResult(HistoryId historyId, AlternativeMessagingManager.TechType techType) {
        // The tech type is ignored.
        this.activity.findTransferState(historyId);
        this.activity.inputCompose.getEditText().clearInput();
        this.activity.hideAttachmentsPreview();
    }

    @Override
    public final void onError(AlternativeMessagingManager.MessagingError messagingError) {
        Timber.d("Error while trying to send the message %s", messagingError);
        // Only NOT_DEFAULT_SMS_APP gets its own warning; every other error shows the generic send
        // failure, and the typed input is kept.
        Toast.makeText(this.activity, messagingError == AlternativeMessagingManager.MessagingError.NOT_DEFAULT_SMS_APP ? R.string.chat_warning_not_default_sms_app : R.string.send_message_error, Toast.LENGTH_LONG).show();
    }
}
