/*
 * Transfer event listener that turns session outcomes into FileTransferAcceptFragment.resultCode
 * values, and closes the overlay when the session terminates or is aborted.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingListenerAdapter;
import timber.log.Timber;

final class FileTransferSessionListener extends MessagingListenerAdapter {
    final FileTransferAcceptFragment fragment;

    FileTransferSessionListener(FileTransferAcceptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSessionTerminated(ChatId chatId, String session) {
        Timber.d("Handle incoming event Session Terminated By Remote");
        fragment.resultCode = 95;
        fragment.callback.onOverlayClosed();
    }

    @Override
    public final void onTransferError(ChatId chatId, String transferId, int error) {
        Timber.d("Handle incoming event Transfer Error");
        // A declined initiation yields 95 and any other error yields 94; unlike the other two
        // events, this one does not close the overlay.
        if (error == FileSharingError.SESSION_INITIATION_DECLINED) {
            fragment.resultCode = 95;
        } else {
            fragment.resultCode = 94;
        }
    }

    @Override
    public final void onSessionAborted(ChatId chatId, String session, boolean bool, int reason) {
        Timber.d("Handle incoming event Session Aborted. Reason: %s", reason);
        // An abort records 94 before closing, while remote termination records 95.
        fragment.resultCode = 94;
        fragment.callback.onOverlayClosed();
    }
}
