/*
 * Accept-or-reject overlay for an incoming video share. Arguments hold only the sender and session
 * id. connectSession looks up the video session by id and attaches VideoSessionListener, which
 * closes the overlay when the session ends or fails. Accepting reports type code 1 and result 1 to
 * the callback; rejecting hides the overlay and rejects the session on a background thread.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.api.richcall.VideoShareSession;
import timber.log.Timber;

public final class VideoShareAcceptFragment extends AcceptOverlayFragment<RichCallSessions> {
    ContactsApi2 contacts;
    RichCallSessions session;
    /**
     * Assigned by connectSession, then read by disconnectSession and RejectVideoShareTask.
     */
    VideoShareSession sharingSession;

    private com.meldalio.rcslib.core.api.richcall.VideoSessionListener sessionListener = new VideoSessionListener(this);

    public static VideoShareAcceptFragment newInstance(String phone, String sessionId) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        args.putString("sessionId", sessionId);
        args.putBoolean("incomingVideo", true);
        VideoShareAcceptFragment fragment = new VideoShareAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initSession() {
        setSession(session);
    }

    @Override
    protected final void readArguments() {
        phoneNumber = getArguments().getString("phoneNumber");
        sessionId = getArguments().getString("sessionId");
    }

    @Override
    protected final String getOverlayTitle() {
        // The title is the contact's display name, a space, then the localized overlay text.
        return contacts.getDisplayName(phoneNumber) + " " + getString(R.string.video_accept_overlay_title);
    }


    @Override
    protected final void disconnectSession() {
        // Acts only while a call service exists. Only the listener is detached; the session is
        // left to whoever accepts or rejects it.
        if (getCallService() != null && sessionListener != null) {
            // Calls release on the session kept by connectSession; an exception is logged with the
            // sender's number instead of propagating.
            try {
                if (sharingSession != null) {
                    sharingSession.release();
                }
            } catch (Exception e) {
                Timber.i(e, "Error disconnect from incoming video session from  %1$s", phoneNumber);
            }
        }
    }

    @Override
    protected final void connectSession() {

        // Get the session and listen to its events
        try {
            // A lookup that throws is logged, and a null result attaches no listener.
            sharingSession = RichCallSessions.getVideoSession(sessionId);
            if (sharingSession != null) {
                sharingSession.addListener(sessionListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error connecting to incoming video session from %1$s", phoneNumber);
        }
    }

    @Override
    protected final void onAccept() {
        AnalyticsLogger.sendLog("RC videotransfer accepted");
        // Type code 1 and result 1 are fixed for video; unlike the file and image overlays, no
        // resultCode field is passed.
        callback.onShareAccepted(1, sessionId, 1);
    }

    @Override
    protected final void onReject() {
        LinearLayout overlay = (LinearLayout) getView().findViewById(R.id.accept_share_overlay);
        overlay.setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("RC videotransfer rejected");
        // Rejection goes to the shared thread pool, and the overlay closes at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new RejectVideoShareTask(this));
        callback.onOverlayClosed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects contacts and session; initSession passes session to setSession.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsLogger.sendLog("RC videotransfer notification");
    }

}
