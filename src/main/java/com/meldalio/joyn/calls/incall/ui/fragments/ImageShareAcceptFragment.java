/*
 * Accept-or-reject overlay for an incoming image share during a call. Arguments carry the sender,
 * session id, file name, size and thumbnail. connectSession attaches ContentShareSessionListener
 * to the image session found by id. The title also acts as a gate: an image above the configured
 * maximum, or too large for free storage, gets an explanatory title and the overlay closes itself.
 * Accepting passes type code 0 with the session id and resultCode; rejecting hides the overlay and
 * rejects the session on a background thread.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StorageUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.ImageSession;
import com.meldalio.rcslib.core.api.richcall.ImageSessionListener;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.files.FilePathUtils;
import timber.log.Timber;

public final class ImageShareAcceptFragment extends AcceptOverlayFragment<RichCallSessions> {
    ContactsApi2 contacts;
    RichCallSessions session;
    ImageSession sharingSession;
    private String fileName;
    private long fileSize;
    private byte[] thumbnail;
    /**
     * Starts at 93 and is passed to onShareAccepted by onAccept.
     */
    int resultCode = 93;

    private ImageSessionListener sessionListener = new ContentShareSessionListener(this);

    public static DialogFragment newInstance(String phone, String sessionId, String fileName, long fileSize, byte[] thumbnail) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        args.putString("fileName", fileName);
        args.putLong("fileSize", fileSize);
        args.putString("sessionId", sessionId);
        args.putByteArray("thumbName", thumbnail);
        ImageShareAcceptFragment fragment = new ImageShareAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static long getMaxImageSize() {
        // Scales the configured limit by 1024; for example, a setting of 2048 gives 2,097,152.
        return 1024L * RcsSettings.getInstance().getMaxImageSharingSize();
    }

    @Override
    protected final void initSession() {
        setSession(session);
    }

    @Override
    protected final void readArguments() {
        phoneNumber = getArguments().getString("phoneNumber");
        sessionId = getArguments().getString("sessionId");
        fileName = getArguments().getString("fileName");
        fileSize = getArguments().getLong("fileSize");
        thumbnail = getArguments().getByteArray("thumbName");
    }

    @Override
    protected final String getOverlayTitle() {
        String contactName = contacts.getDisplayName(phoneNumber);
        String fileSize = FilePathUtils.formatFileSize(this.fileSize);
        long maxSize = getMaxImageSize();
        String maxImageSize;
        // The size limit applies only when it is positive, so a limit of 0 turns it off. With a
        // limit of 2,097,152, a file of 3,000,000 fails this check and gets the too-large title;
        // otherwise the storage check decides.
        if (!(this.fileSize > maxSize && maxSize > 0)) {
            if (StorageUtils.isFileStorageSupported(this.fileSize)) {
                return getString(R.string.image_accept_overlay_title, contactName, fileName, fileSize);
            }
            String freeStorage = FilePathUtils.formatFileSize(StorageUtils.getExternalStorageFreeSpace());
            // Not enough storage: the title names the free space, and then the overlay closes
            // through the callback.
            String str = getString(R.string.image_accept_overlay_not_enough_storage, contactName, fileName, fileSize, freeStorage);
            callback.onOverlayClosed();
            return str;
        }
        // The limit is read from settings a second time for formatting.
        maxImageSize = FilePathUtils.formatFileSize(getMaxImageSize());
        String str = getString(R.string.image_accept_overlay_too_large, contactName, fileName, fileSize, maxImageSize);
        callback.onOverlayClosed();
        return str;
    }

    @Override
    protected final void disconnectSession() {
        // Only detaches the listener from the session stored by connectSession; if connect found
        // no session, nothing happens.
        if (getCallService() != null && sessionListener != null) {
            try {
                if (sharingSession != null) {
                    sharingSession.removeListener();
                }
            } catch (Exception e) {
                Timber.i(e, "Error disconnect from incoming image-share session from  %1$s", phoneNumber);
            }
        }
    }

    @Override
    protected final void connectSession() {
        try {
            // A lookup that throws or returns null leaves no listener attached, and onReject still
            // schedules RejectImageShareTask.
            sharingSession = RichCallSessions.getImageSession(sessionId);
            if (sharingSession != null) {
                sharingSession.addListener(sessionListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error initiating incoming image-share activity");
        }
    }

    @Override
    protected final void onAccept() {
        AnalyticsLogger.sendLog("RC filetransfer accepted");
        // 0 is the type code sent for image shares.
        callback.onShareAccepted(0, sessionId, resultCode);
    }

    @Override
    protected final void onReject() {
        LinearLayout overlay = (LinearLayout) getView().findViewById(R.id.accept_share_overlay);
        overlay.setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("RC Filetransfer rejected");
        // Rejection runs on the shared thread pool, and the overlay is closed right afterwards
        // without waiting for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new RejectImageShareTask(this));
        callback.onOverlayClosed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Populates contacts and session through the application component; initSession hands
        // session to setSession.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsLogger.sendLog("RC filetransfer notification");
    }

}
