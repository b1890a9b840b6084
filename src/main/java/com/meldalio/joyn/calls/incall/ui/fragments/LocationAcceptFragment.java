/*
 * Overlay that asks the user to accept or reject an incoming location share, identified by phone
 * number and session id. connectSession looks up the geoloc session by id and attaches a listener
 * that records the session's outcome in sessionState and can close the overlay. Accepting hands
 * sessionId and that state to the callback. Rejecting hides the overlay, rejects the session on a
 * pool thread and closes the overlay at once. Both services are injected in onCreate.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.GeolocSession;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import java.util.concurrent.Executor;
import timber.log.Timber;

public final class LocationAcceptFragment extends AcceptOverlayFragment<RichCallSessions> {

    ContactsApi2 contactsService;

    RichCallSessions locationShareService;

    /**
     * Initial state code; the session listener overwrites it, and onAccept forwards whatever value
     * it holds at that moment.
     */
    int sessionState = 93;

    /**
     * One listener instance per fragment, so connectSession attaches the same object that
     * disconnectSession checks.
     */
    private GeolocSessionListener sessionListener = new LocationShareSessionListener(this);

    /**
     * Null until connectSession finds the session; RejectShareTask reads it from a pool thread.
     */
    GeolocSession session;

    public static DialogFragment newInstance(String phoneNumber, String sessionId) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putString("sessionId", sessionId);
        LocationAcceptFragment fragment = new LocationAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initSession() {
        setSession(locationShareService);
    }

    @Override
    protected void readArguments() {
        // The keys must match those written by newInstance.
        phoneNumber = getArguments().getString("phoneNumber");
        sessionId = getArguments().getString("sessionId");
    }

    @Override
    protected String getOverlayTitle() {
        return getString(R.string.location_accept_overlay_title, contactsService.getDisplayName(phoneNumber));
    }


    @Override
    protected void disconnectSession() {
        // Detaches only when a session was attached: the one connectSession attached to, and any
        // removal failure is caught.
        if (getCallService() != null && sessionListener != null) {
            try {
                if (session != null) {
                    session.removeListener();
                }
            } catch (Exception e) {
                Timber.i(e, "Error disconnect from incoming location-share session from  %1$s", phoneNumber);
            }
        }
    }

    @Override
    protected void connectSession() {
        try {
            // The lookup is static, by session id, and does not go through the injected service; a
            // missing session leaves session null with no listener attached.
            session = RichCallSessions.getGeolocSession(sessionId);
            if (session != null) {
                session.addListener(sessionListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error initiating incoming location-share activity");
        }
    }

    @Override
    protected void onAccept() {
        AnalyticsLogger.sendLog("RC location accepted");
        callback.onShareAccepted(2, sessionId, sessionState);
    }

    @Override
    protected void onReject() {
        ((LinearLayout) getView().findViewById(R.id.accept_share_overlay)).setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("RC location rejected");
        // The reject call runs off the main thread; the overlay is closed right after it is
        // queued, without waiting for the result.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new RejectShareTask(this));
        callback.onOverlayClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services are assigned here, so contactsService and locationShareService are null
        // before onCreate.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsLogger.sendLog("RC location notification");
    }


}
