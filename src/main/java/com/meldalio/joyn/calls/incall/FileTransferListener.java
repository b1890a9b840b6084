/*
 * Receives transfer callbacks for one FileShareSession and turns them into view updates. Every
 * callback except progress posts a PhoneNumberEvent with the session's chatId. Abort, error and
 * remote termination also detach through destroySession(false), which drops the listener and
 * reference without cancelling, and then move the view to its started, ended or error state.
 */
package com.meldalio.joyn.calls.incall;

import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingListenerAdapter;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

final class FileTransferListener extends MessagingListenerAdapter {
    final FileShareSession session;

    FileTransferListener(FileShareSession session) {
        this.session = session;
    }

    @Override
    public final void onSessionStarted(ChatId chatId, String messageId) {
        Timber.d("Handle transfer started");
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
        session.view.reset();
    }

    @Override
    public final void onSessionAborted(ChatId chatId, String messageId, boolean sessionAbort, int reason) {
        Timber.d("Handle transfer abortion: %1$s", reason);
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
        // Passing false only detaches, because the transfer has already been aborted.
        session.destroySession(false);
        session.view.showStarted();
    }

    @Override
    public final void onFileTransferred(ChatId chatId, String messageId, PhoneNumber remoteContact, String filePath,
                  MimeType mimeType, String text) {
        Timber.d("Handle transfer finished!");
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
        session.view.setDisplayName(filePath);
    }

    @Override
    public final void onTransferProgress(ChatId chatId, String messageId, long currentSize, long totalSize) {
        Timber.d("Handle transfer progress: %s / %s", currentSize, totalSize);
        // Sizes pass through unchanged; for example, 512 of 2048 bytes reaches the view as (512,
        // 2048).
        session.view.setPlaybackPosition(currentSize, totalSize);
    }

    @Override
    public final void onTransferError(ChatId chatId, String messageId, int errorCode) {
        Timber.d("Handle transfer error: %1$s", errorCode);
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
        session.destroySession(false);
        // Only a declined invitation shows the ended state; every other code counts as an error.
        if (errorCode == FileSharingError.SESSION_INITIATION_DECLINED) {
            session.view.showEnded();
        } else {
            session.view.showError();
        }
    }

    @Override
    public final void onSessionTerminated(ChatId chatId, String messageId) {
        Timber.d("Handle transfer termination by remote");
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
        session.destroySession(false);
        session.view.showStarted();
    }
}
