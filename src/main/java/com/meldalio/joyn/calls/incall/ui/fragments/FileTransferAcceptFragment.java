/*
 * Accept-or-reject overlay for an incoming file transfer. newInstance packs the sender, session id
 * and file details into arguments, and readArguments restores them. The injected contacts,
 * messaging and chat services supply the display name, the transfer session and the chat history.
 * connectSession finds the transfer by session id and attaches FileTransferSessionListener, which
 * records an outcome code in resultCode and can close the overlay. Accepting passes a file type
 * code, the session id and that result code to the callback; rejecting hides the overlay and
 * rejects the transfer on a background thread.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

import com.brasavik.rcs.utils.StorageUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.FileTransfer2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.messaging.MessagingListener;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import timber.log.Timber;

public final class FileTransferAcceptFragment extends AcceptOverlayFragment<MessagingApi2> {
    ContactsApi2 contacts;
    /**
     * Injected services. chatService is read only by RejectFileTransferTask, which uses it to
     * delete the history entry.
     */
    MessagingApi2 fileTransfer;
    MessagingApi3 chatService;
    /**
     * Assigned by connectSession and disconnectSession; RejectFileTransferTask rejects the
     * transfer through it.
     */
    FileTransfer2 transferSession;

    private String fileName;
    private String fileMimeType;
    private long fileSize;
    /**
     * Starts at 93 and is overwritten by FileTransferSessionListener with 94 or 95; onAccept
     * passes whatever value it holds at that moment.
     */
    int resultCode = 93;

    private MessagingListener sessionListener = new FileTransferSessionListener(this);

    /**
     * Maps a MIME type to the code sent on accept: image types give 5, video types give 6, and
     * anything else gives 7.
     */
    public static int getFileTypeCode(String mimeType) {
        MimeType type = MimeType.fromMimeType(mimeType);
        if (type.isImage()) {
            return 5;
        }
        if (type.isVideo()) {
            return 6;
        }
        return 7;
    }

    public static DialogFragment newInstance(String phone, String sessionId, String fileName, long fileSize, String fileMimeType, byte[] thumbnail) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        args.putString("fileName", fileName);
        args.putString("fileMimeType", fileMimeType);
        args.putLong("fileSize", fileSize);
        args.putString("sessionId", sessionId);
        args.putByteArray("thumbName", thumbnail);
        FileTransferAcceptFragment fragment = new FileTransferAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initSession() {
        setSession(fileTransfer);
    }

    @Override
    protected final void readArguments() {
        phoneNumber = getArguments().getString("phoneNumber");
        sessionId = getArguments().getString("sessionId");
        fileName = getArguments().getString("fileName");
        fileSize = getArguments().getLong("fileSize");
        fileMimeType = getArguments().getString("fileMimeType");
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected final String getOverlayTitle() {
        String contactName = contacts.getDisplayName(phoneNumber);
        String formattedFileSize = FilePathUtils.formatFileSize(this.fileSize);
        // When the file does not fit in free storage, the title becomes the shortage message, with
        // free space formatted beside the file size, and the overlay closes itself at once through
        // the callback.
        if (!StorageUtils.isFileStorageSupported(this.fileSize)) {
            String freeStorage = FilePathUtils.formatFileSize(StorageUtils.getExternalStorageFreeSpace());
            String str = getString(R.string.file_accept_overlay_not_enough_storage, contactName, fileName, formattedFileSize, freeStorage);
            callback.onOverlayClosed();
            return str;
        }
        return getString(R.string.file_accept_overlay_title, contactName, fileName, formattedFileSize);
    }

    @Override
    protected final void disconnectSession() {
        if (getCallService() != null && sessionListener != null) {
            try {
                // The session is looked up again by id rather than taken from the field, and only
                // its event listener is removed; lookup failures are logged, not thrown.
                transferSession = MessagingApi2.getFileTransfer(sessionId);
                if (transferSession != null) {
                    transferSession.removeEventListener();
                }
            } catch (Exception e) {
                Timber.i(e, "Error disconnect from incoming file transfer session from  %1$s", phoneNumber);
            }
        }
    }

    @Override
    protected final void connectSession() {
        try {
            transferSession = MessagingApi2.getFileTransfer(sessionId);
            // If no session is found, no listener is attached, so no transfer events reach
            // FileTransferSessionListener.
            if (transferSession != null) {
                transferSession.addEventListener(sessionListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error initiating incoming file transfer activity");
        }
    }

    @Override
    protected final void onAccept() {
        AnalyticsLogger.sendLog("RC filetransfer accepted");
        callback.onShareAccepted(getFileTypeCode(fileMimeType), sessionId, resultCode);
    }

    @Override
    protected final void onReject() {
        LinearLayout overlay = (LinearLayout) getView().findViewById(R.id.accept_share_overlay);
        overlay.setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("RC Filetransfer rejected");
        // The reject work runs on the shared thread pool so that history deletion and session
        // rejection stay off the UI thread; the overlay is closed without waiting for that work.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new RejectFileTransferTask(this));
        callback.onOverlayClosed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Populates contacts, fileTransfer and chatService through the application component.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsLogger.sendLog("RC filetransfer notification");
    }

}
