package com.meldalio.joyn.calls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.calls.incall.FileTransferService;
import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

/** Callbacks of the post call manager: shows the post call screen and sends audio messages and notes */
final class CallActionCallback implements PostCallManager.PostCallCallbacks {

    final CallComponents owner;
    final MessagingApi3 messagingApi;
    final ChatManager chatManager;
    final MmsSmsManager mmsSmsManager;
    final Context context;
    final CallPresenter presenter;
    CallActionCallback(final CallComponents owner,
                       MessagingApi3 messagingApi,
                       ChatManager chatManager,
                       MmsSmsManager mmsSmsManager,
                       Context context,
                       CallPresenter presenter) {
        this.owner = owner;
        this.messagingApi = messagingApi;
        this.chatManager = chatManager;
        this.mmsSmsManager = mmsSmsManager;
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public final boolean updateCapabilities(Capabilities capabilities, @Nullable EnrichedCallLog.LogEntry logEntry) {
        // A missing log entry passes INVALID_ID; the result is whether the post-call screen
        // started.
        return presenter.startPostCallActivity(capabilities, logEntry != null ? logEntry.getId() : EnrichedCallLog.LogEntry.INVALID_ID);
    }

    @Override
    public final boolean sendAudioMessage(@NonNull PhoneNumber phoneNumber, @NonNull String filePath) {
        // Always true: the transfer is only queued, and its outcome is not reported here.
        FileTransferService.enqueueTransfer(context, phoneNumber.getNumber(), filePath);
        return true;
    }

    @Override
    public final boolean sendTextNote(@NonNull PhoneNumber phoneNumber, @NonNull String text, boolean isRcsEnabled) {
        // With RCS, the note is stored first to get a message id, then sent in the 1-to-1 chat
        // with no extra recipients. Without RCS it goes out as an SMS. Both paths return true.
        if (isRcsEnabled) {
            Timber.d("Sending reason through 1-2-1 session");
            ChatId chatId = ChatIdFactory.fromPhoneNumber(phoneNumber);
            String messageId = messagingApi.addMessage(chatId, text, new PhoneNumber[0]);
            chatManager.sendMessage(new SingleChatInfo(chatId), messageId);
        } else {
            Timber.d("Not possible send reason through 1-2-1 session. Sending as SMS.");
            mmsSmsManager.getSmsProcessor().sendSms(phoneNumber.getNumber(), text);
        }
        return true;
    }
}
