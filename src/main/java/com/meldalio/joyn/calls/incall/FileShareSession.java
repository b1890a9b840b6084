/*
 * Presenter for one in-call file transfer. It is outgoing when filePath is blank and incoming
 * otherwise, in which case filePath holds the transfer session id to look up. release registers on
 * the EventBus, then either sends the file as a new chat message or finds the incoming transfer
 * and accepts it via FileShareAcceptTask on the executor; setActive unregisters and schedules
 * FileShareCancelTask. transfer is shared by those tasks, FileTransferListener and the async
 * resume handler, and historyId, set in release, is what resume events are matched against.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.rcs.SessionEvent;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.FileTransfer2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.messaging.MessagingListener;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FileShareSession extends CallControlPresenter {
    ScheduledThreadPoolExecutor executor;
    MessagingApi3 messaging;
    MessagingApi2 fileTransferApi;
    Context context;
    String chatId;
    FileTransfer2 transfer;
    private HistoryId historyId;
    private String fileName;
    private String filePath;
    private boolean incoming;

    /**
     * Built during field initialisation with a reference to this object; it calls back into
     * destroySession and the view.
     */
    MessagingListener transferListener = new FileTransferListener(FileShareSession.this);

    public FileShareSession(Context context, String chatId, String fileName, String filePath, CallControlView view) {
        super(view);
        this.context = context;
        // executor and messaging are assigned only through this injection, and release and
        // setActive dereference them.
        RcsApplication.getRcsComponent().inject(this);
        this.chatId = chatId;
        this.fileName = fileName;
        this.filePath = filePath;
        // For example, a non-blank id makes incoming true, while null or empty makes it false;
        // isActive returns this flag.
        this.incoming = !StringUtils2.isBlank(filePath);
    }

    /** Detaches from the current file share session, optionally cancelling it. */
    synchronized void destroySession(boolean cancel) {
        try {
            // A null transfer means it was never created or was already destroyed; that case only
            // logs.
            if (transfer != null) {
                transfer.removeEventListener();
                if (cancel) {
                    Timber.d("Cancelling file share session...");
                    transfer.cancelSession();
                }
                // Clearing the reference makes repeat calls just log; for example, an abort
                // followed by setActive reaches the else branch.
                transfer = null;
            } else
                Timber.d("Not possible destroy file share session. Session not found.");
        } catch (Exception ex) {
            // Every failure is caught and logged, so callers on the executor or listener thread
            // never see an exception from here.
            Timber.w(ex, "Error while destroying file share session.");
        }
    }


    @Override
    public final void setActive(boolean active) {
        Timber.d("Close file share session");
        // Unregistering before scheduling teardown means the resume handler, which checks
        // registration first, drops events from now on.
        EventBus.getDefault().unregister(this);
        // active is forwarded as the cancel flag: true cancels the transfer, false only detaches
        // from it.
        executor.execute(new FileShareCancelTask(this, active));
    }

    @Override
    public final boolean isActive() {
        return incoming;
    }

    @Override
    public final void release() {
        // Guarded because EventBus rejects registering the same subscriber twice, for example when
        // release is called again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (!incoming) {
            try {
                // Sends the file as a message in the single chat for chatId; the cast picks the
                // overload taking a byte[] thumbnail.
                String outgoingMessageId = messaging.addFile(ChatIdFactory.singleChatId(chatId), fileName, (byte[]) null);
                // Stored so onEventFileTransferResume can recognise a resumed transfer of this
                // message.
                historyId = messaging.findHistoryIdByMessageId(outgoingMessageId);
                transfer = MessagingApi2.transferFileFromMessage(PhoneNumber.parse(chatId), outgoingMessageId);
                transfer.addEventListener(transferListener);
            } catch (Exception e) {
                Timber.i(e, "Error initiating outgoing content share session");
                view.showError();
            }
        } else {
            try {
                transfer = MessagingApi2.getFileTransfer(filePath);
                // With no live transfer for the id, either the file was already received and its
                // saved path is shown, or the view returns to its started state.
                if (transfer == null) {
                    String transferedFilePath = RichMessaging.getInstance().getFileTransferedPath(filePath);
                    if (!StringUtils2.isBlank(transferedFilePath)) {
                        Timber.d("File already downloaded! (%1$s)", transferedFilePath);
                        EventBus.getDefault().post(new PhoneNumberEvent(chatId));
                        view.setDisplayName(transferedFilePath);
                    } else {
                        view.showStarted();
                    }
                }
                else {
                    // For incoming shares the history entry is found by session id rather than by
                    // message id.
                    historyId = messaging.findHistoryIdBySessionId(filePath);
                    // Accepting runs on the executor, where the listener is attached before
                    // acceptSession is called.
                    executor.execute(new FileShareAcceptTask(this));
                }
            } catch (Exception e) {
                // As in the outgoing branch, an incoming failure ends in the error view.
                Timber.i(e, "Error initiating incoming content share session");
                view.showError();
            }
        }
    }

    /**
     * Reattaches to a resumed file transfer that belongs to this share.
     * @param event The file transfer resume event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final synchronized void onEventFileTransferResume(SessionEvent event) {
        // Async delivery can arrive after setActive has unregistered; such events are dropped
        // here.
        if (!EventBus.getDefault().isRegistered(this))
            return;
        // Only resume events for this share's history entry are handled; all others are ignored.
        if (HistoryId.isSame(historyId, event.getHistoryId())) {
            Timber.d("Received a file transfer resume event!");
            try {
                // Incoming shares take the resumed session id so later lookups use it; outgoing
                // shares set filePath to null.
                filePath = incoming ? event.getSessionId() : null;
                if (transfer != null) {
                    // Detaches the old transfer before its reference is replaced, so it does not
                    // keep the shared listener.
                    transfer.removeEventListener();
                }
                transfer = MessagingApi2.getFileTransfer(event.getSessionId());
                // Only incoming shares fall back to the already-downloaded check; an outgoing
                // share with no transfer ends with no listener attached.
                if (incoming && transfer == null) {
                    String transferedFilePath = RichMessaging.getInstance().
                        getFileTransferedPath(filePath);
                    if (!StringUtils2.isBlank(transferedFilePath)) {
                        Timber.d("File already downloaded! (%1$s)", transferedFilePath);
                        EventBus.getDefault().post(new PhoneNumberEvent(chatId));
                        view.setDisplayName(transferedFilePath);
                        // Returns early so nothing is attached for a download that has already
                        // finished.
                        return;
                    }
                }
                if (transfer != null) {
                    transfer.addEventListener(transferListener);
                }
            } catch(Exception e) {
                Timber.d(e, "Not possible process resume event: {chatId: %1$s, historyId: %2$s, sessionId: %3$s}",
                        event.getChatId(), event.getHistoryId(), event.getSessionId());
            }
        }
    }
}
