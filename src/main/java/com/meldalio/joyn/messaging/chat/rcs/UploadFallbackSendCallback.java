/*
 * Handles the result of the SMS sent after a fallback upload. It takes the chat ID and the
 * transfer from the UploadFallbackListener that created it. An error posts a send-error
 * ChatErrorEvent. Success posts the technology used and flags the record as an SMS fallback with
 * 0L as the second argument.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.SmsMetadataHelper;

import org.greenrobot.eventbus.EventBus;

final class UploadFallbackSendCallback implements AlternativeMessagingManager.Callback {
    final UploadFallbackListener uploadListener;

    UploadFallbackSendCallback(UploadFallbackListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onError(final AlternativeMessagingManager.MessagingError error) {
        EventBus.getDefault().post(new ChatErrorEvent(uploadListener.chatId, ChatErrorType.SEND_ERROR));
    }

    @Override
    public void onResult(final HistoryId historyId, final AlternativeMessagingManager.TechType techType) {
        EventBus.getDefault().post(new MessagingTechEvent(uploadListener.chatId, historyId, techType));
        SmsMetadata.addAsSmsFallback(historyId.getRecordId(), 0L);
        // The local file path of the transfer is stored here as UPLOADED, not the upload info
        // string that was placed in the SMS text.
        SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), uploadListener.transfer.getFilePath(),
                FileTransferUtils.TransferState.UPLOADED);
    }
}
