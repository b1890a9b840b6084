/*
 * Turns file-transfer callbacks from the messaging API into app side effects. For each callback it
 * resolves the session id to a history id through the MessagingApi3 given at construction, then
 * acts through the FileTransferController and posts events on the default EventBus. The terminate,
 * error and completion handlers refresh the chat manager, drop the session from the controller,
 * and post a ChatHistoryResultEvent or a FileTransferStartedEvent. Progress is forwarded as
 * TransferProgressEvent. A session start launches FileTransferService and marks the transfer in
 * progress.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.core.content.StickerContent;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.messaging.MessagingListenerAdapter;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Only the six callbacks below are overridden; every other callback keeps the behaviour of
 * MessagingListenerAdapter.
 */
final class FileTransferSessionListener extends MessagingListenerAdapter {

    /**
     * Both fields are assigned once in the constructor. The controller supplies the chat manager,
     * the notification manager and the session registry that the handlers use.
     */
    private FileTransferController   transferManager;
    private MessagingApi3                  sessionController;

    FileTransferSessionListener(FileTransferController transferManager,
                                MessagingApi3 sessionController) {
        this.transferManager = transferManager;
        this.sessionController = sessionController;
    }

    @Override
    public final void onSessionTerminated(ChatId chatId, String sessionId) {
        Timber.v("Handle session {%s} terminated by remote", sessionId);
        HistoryId historyId = sessionController.findHistoryIdBySessionId(sessionId);
        transferManager.getChatManager().refresh();
        transferManager.updateNotifications(chatId, historyId);
        // A remote termination always posts result 0, the same code that onTransferError posts for
        // error 102.
        transferManager.removeSession(sessionId);
        EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, 0));
    }

    @Override
    public final void onTransferError(ChatId chatId, String sessionId, int error) {
        Timber.v("Handle transfer error code %s for session {%s}", error, sessionId);
        HistoryId historyId = sessionController.findHistoryIdBySessionId(sessionId);
        transferManager.getChatManager().refresh();
        transferManager.updateNotifications(chatId, historyId);
        transferManager.removeSession(sessionId);
        // result code: 0 declined, 1 failed processing, -1 other error
        if (error == 102) {
            // Error 102 maps to result 0, errors 124 and 125 map to 1, and any other code, for
            // example 500, maps to -1. The refresh, notification update and session removal above
            // run before this branch, whatever the code.
            Timber.i("Transfer declined: {clientId=\"%1$s\", sessionId=\"%2$s\"}", chatId, sessionId);
            EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, 0));
        } else if (error == 125 || error == 124) {
            Timber.d("Transfer failed processing: {clientId=\"%1$s\", sessionId=\"%2$s\"}", chatId,
                    sessionId);
            EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, 1));
        } else {
            Timber.d("Transfer error: {clientId=\"%1$s\", sessionId=\"%2$s\"}", chatId, sessionId);
            EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, -1));
        }
    }

    @Override
    public final void onTransferProgress(ChatId chatId, String sessionId, long transferred,
            long total) {
        Timber.v("Handle transfer progress %d/%d in session {%s}", transferred, total, sessionId);
        // The callback passes transferred before total, but TransferProgressEvent takes total
        // first, so the arguments are swapped here. For example, 40 of 100 becomes new
        // TransferProgressEvent(chatId, id, 100, 40). The history id is looked up again on each
        // progress call.
        EventBus.getDefault().post(new TransferProgressEvent(chatId,
                sessionController.findHistoryIdBySessionId(sessionId), total, transferred));
    }

    @Override
    public final void onFileTransferred(ChatId chatId, String sessionId, PhoneNumber sender,
            String contentUri, MimeType streamInformation, String contentType) {
        Timber.v("Handle transfer of '%s' finished in session {%s}", contentUri, sessionId);
        HistoryId historyId = sessionController.findHistoryIdBySessionId(sessionId);

        // An incoming transfer takes one of three actions below. An outgoing transfer only posts a
        // PhoneNumberEvent, and only for a single chat.
        if (historyId.getType().isIncoming()) {
            // A notification is shown only when the user is neither in a call with the sender nor
            // viewing this chat.
            if (!CallHelper.isInCallWithNumber(RcsApplication.getInstance(), sender)
                    && !transferManager.getChatManager().isChatVisible(chatId)) {
                String number = sender.getNumber();
                // Any Exception thrown while notifying is logged and swallowed, so the refresh,
                // session removal and event post below still run.
                try {
                    // A sticker content type gets a sticker notification. Any other type gets the
                    // finished-file notification with the sender's number, the URI and the MIME
                    // type.
                    if (StickerContent.isStickerSubtype(contentType)) {
                        transferManager.notificationManager.showStickerNotification(historyId, chatId);
                    } else {
                        transferManager.notificationManager.showFinishedFileNotification(historyId, chatId,
                                number, contentUri, streamInformation,
                                historyId.getType().isIncoming());
                    }
                } catch (Exception e) {
                    Timber.i(e, "Unable to add notification for a started transfer");
                }
            } else if (transferManager.getChatManager().isChatVisible(chatId)) {
                // When the chat is on screen, received messages are marked read instead of
                // notifying. A single chat also posts the peer's number.
                sessionController.markReceivedAsRead(chatId);
                if (chatId.isSingleChat()) {
                    EventBus.getDefault().post(new PhoneNumberEvent(chatId.peer));
                }
            } else if (CallHelper.isInCallWithNumber(RcsApplication.getInstance(), sender)) {
                // Reached when the sender is in a call and the chat is not visible; the existing
                // notifications are updated rather than a new one being shown.
                transferManager.updateNotifications(chatId, historyId);
            }
        } else {
            if (chatId.isSingleChat()) {
                EventBus.getDefault().post(new PhoneNumberEvent(chatId.peer));
            }
        }
        // These steps run for every completed transfer, incoming or outgoing. The content URI is
        // passed as the event's filename.
        transferManager.getChatManager().refresh();
        transferManager.removeSession(sessionId);
        EventBus.getDefault().post(
                new FileTransferStartedEvent(chatId, historyId, contentUri, streamInformation));
    }

    @Override
    public final void onSessionAborted(ChatId chatId, String sessionId, boolean isPush, int reason) {
        Timber.v("Handle session {%s} aborted", sessionId);
        // Unlike the other handlers, this one removes the session before it looks up the history
        // id.
        transferManager.removeSession(sessionId);

        HistoryId historyId = sessionController.findHistoryIdBySessionId(sessionId);

        // A push session aborted with reason 2 only reschedules cleanup and returns: it posts no
        // result and leaves notifications untouched. Any other abort posts result 0 and then
        // updates notifications.
        if (isPush && reason == 2) {
            transferManager.rescheduleCleanup();
            return;
        } else {
            EventBus.getDefault().post(new ChatHistoryResultEvent(chatId, historyId, 0));
        }

        transferManager.updateNotifications(chatId, historyId);
    }

    @Override
    public final void onSessionStarted(ChatId chatId, String sessionId) {
        Timber.v("Handle session {%s} started", sessionId);
        HistoryId historyId = sessionController.findHistoryIdBySessionId(sessionId);

        // From Android O on, starting a service while the app may be in the background requires
        // startForegroundService, and the service must then call startForeground soon after. Older
        // versions use startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The intent carries the chat id and whether the history entry is incoming.
            RcsApplication.getInstance().startForegroundService(FileTransferService.createIntent(
                    RcsApplication.getInstance(), chatId, historyId.getType().isIncoming()));
        } else {
            RcsApplication.getInstance().startService(FileTransferService.createIntent(
                    RcsApplication.getInstance(), chatId, historyId.getType().isIncoming()));
        }

        transferManager.updateNotifications(chatId, historyId);
        // The status is set through a static MessagingApi3 call keyed by session id, after the
        // notifications have been updated.
        MessagingApi3.setFileTransferStatus(sessionId, MessageStatus.IN_PROGRESS);
    }
}
