/*
 * Receives the outcome of sending file information over the alternative messaging channel. Both
 * callbacks address the single chat built from the transfer record's number. A failure posts only
 * a send-error ChatErrorEvent.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.SmsMetadataHelper;
import com.meldalio.rcslib.core.transfer.NameNumberRecord;

import org.greenrobot.eventbus.EventBus;

final class FileSmsFallbackCallback extends AlternativeMessagingManager.NoOpCallback {
    final RcsChatController outer;
    final NameNumberRecord transferInfo;
    final String fileInfo;

    FileSmsFallbackCallback(RcsChatController outer, NameNumberRecord transferInfo, String fileInfo) {
        this.outer = outer;
        this.transferInfo = transferInfo;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onError(final AlternativeMessagingManager.MessagingError error) {
        EventBus.getDefault().post(new ChatErrorEvent(ChatIdFactory.singleChatId(transferInfo.number.getNumber()), ChatErrorType.SEND_ERROR));
    }

    @Override
    public void onResult(final HistoryId historyId, final AlternativeMessagingManager.TechType techType) {
        // On success, the same single-chat ID gets a MessagingTechEvent. The new history record is
        // then flagged as an SMS fallback, and the file info string is stored on it in the
        // UPLOADED state.
        ChatId chatId = ChatIdFactory.singleChatId(transferInfo.number.getNumber());
        EventBus.getDefault().post(new MessagingTechEvent(chatId, historyId, techType));
        // This passes 0L as the second argument, where SmsFallbackMessageCallback passes the
        // record ID of the original chat message.
        SmsMetadata.addAsSmsFallback(historyId.getRecordId(), 0L);
        SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), fileInfo,
                FileTransferUtils.TransferState.UPLOADED);
    }
}
