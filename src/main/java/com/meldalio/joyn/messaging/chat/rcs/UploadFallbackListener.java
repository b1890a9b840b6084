/*
 * Listens to the upload of a file whose transfer falls back to SMS. When the upload finishes, it
 * sends an SMS to the chat peer. The SMS holds a localized prefix followed by the info string
 * returned by the upload. The send goes through the controller's alternative manager with an
 * UploadFallbackSendCallback, which reads this listener's chat ID and transfer. A failed upload
 * posts a send-error event.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import android.support.annotation.NonNull;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

final class UploadFallbackListener implements FileTransferUtils.UploadListener {
    final RcsChatController outer;
    final FileTransfer transfer;
    final ChatId chatId;

    UploadFallbackListener(RcsChatController outer, FileTransfer transfer, ChatId chatId) {
        this.outer = outer;
        this.transfer = transfer;
        this.chatId = chatId;
    }

    @Override
    public void onStarted() {
        Timber.d("File %s uploading started", transfer.getFilePath());
    }

    @Override
    public void onFinished(@NonNull final String info) {
        Timber.d("File %s upload finished", transfer.getFilePath());

        // The text is the resource string, then one space, then info.
        String smsText = RcsApplication.getInstance().getString(R.string.ft_fallback_sms_text) +
                " " + info;
        outer.alternativeManager.sendText(chatId.peer, smsText,
                new UploadFallbackSendCallback(this));
    }

    @Override
    public void onFailed() {
        Timber.w("File %s uploading error", transfer.getFilePath());
        EventBus.getDefault().post(new ChatErrorEvent(chatId, ChatErrorType.SEND_ERROR));
    }
}
