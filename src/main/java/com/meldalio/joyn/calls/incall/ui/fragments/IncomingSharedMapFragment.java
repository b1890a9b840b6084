/*
 * Shows the accept overlay for a shared map invitation and follows its session while the overlay
 * is up. The AcceptOverlayFragment overrides do three things: they read the phone number and
 * session id from the arguments, make the injected EnrichedCallApi the overlay's session, and
 * attach or detach a MapInvitationListener on the session found by that id. The listener sets
 * resultCode, which accept passes to the host. Reject hides the overlay, rejects on a pool thread
 * and closes the overlay at once.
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
import com.meldalio.rcslib.core.api.ec.callshare.map.MapControl;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListener;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListenerAdapter;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import timber.log.Timber;

/**
 * Overlay for accepting or rejecting an incoming shared map invitation. Accepting opens the shared
 * map screen (share type 3) with the last session result.
 */
public final class IncomingSharedMapFragment extends AcceptOverlayFragment<EnrichedCallApi> {
    /**
     * Injected in onCreate; turns phoneNumber into the name shown in the title.
     */
    ContactsApi2 contactsManager;
    /**
     * Injected in onCreate and handed to the base overlay as its session.
     */
    EnrichedCallApi contentShareApi;
    /**
     * Refreshed by id on every connect and disconnect; RejectMapTask rejects whatever this last
     * held.
     */
    MapControl mapSession;
    /**
     * Handed to the host on accept: 93 until a session event sets 94 (aborted, error) or 95
     * (ended by the remote side, error 102).
     */
    int resultCode = 93;

    private MapListener mapListener = new MapInvitationListener(this);

    /**
     * Both values ride in the arguments Bundle, so readArguments gets them back even after the
     * fragment is recreated.
     */
    public static DialogFragment newInstance(String phoneNumber, String sessionId) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putString("sessionId", sessionId);
        IncomingSharedMapFragment fragment = new IncomingSharedMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initSession() {
        setSession(contentShareApi);
    }

    @Override
    protected final void readArguments() {
        phoneNumber = getArguments().getString("phoneNumber");
        sessionId = getArguments().getString("sessionId");
    }

    @Override
    protected final String getOverlayTitle() {
        // Needs phoneNumber from readArguments and contactsManager from injection.
        return getString(R.string.shared_map_accept_overlay_title, contactsManager.getDisplayName(phoneNumber));
    }

    @Override
    protected final void disconnectSession() {
        // Only detaches this overlay's listener; the invitation itself stays for the map screen.
        if (getCallService() == null || mapListener == null) {
            return;
        }
        try {
            // Looked up afresh by id; null means there is no session left to detach from.
            mapSession = EnrichedCallApi.getCallSharedMapSession(sessionId);
            if (mapSession != null) {
                mapSession.removeListener();
            }
        } catch (Exception e) {
            Timber.i(e, "Error disconnect from incoming shared map session from  %1$s", phoneNumber);
        }
    }

    @Override
    protected final void connectSession() {
        try {
            // Null when no session has this id; then no events arrive and resultCode stays 93.
            mapSession = EnrichedCallApi.getCallSharedMapSession(sessionId);
            if (mapSession != null) {
                mapSession.setListener(mapListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error initiating incoming shared map activity");
        }
    }

    @Override
    protected final void onAccept() {
        AnalyticsLogger.sendLog("EC shared map accepted");
        // Example: after an error with code 102 the host receives 95; with no session event it
        // receives 93.
        callback.onShareAccepted(3, sessionId, resultCode);
    }

    @Override
    protected final void onReject() {
        ((LinearLayout) getView().findViewById(R.id.accept_share_overlay)).setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("EC shared map rejected");
        // The reject runs off the UI thread; the overlay is closed below without waiting for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new RejectMapTask(this));
        callback.onOverlayClosed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Logged on every start, so again each time the overlay returns to the foreground.
        AnalyticsLogger.sendLog("EC shared map notification");
    }

    /**
     * Session events of the invitation: an abort, an error and the remote end.
     */
    static final class MapInvitationListener extends MapListenerAdapter {
        final IncomingSharedMapFragment fragment;

        MapInvitationListener(IncomingSharedMapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onAborted(int reason) {
            Timber.d("Handle incoming event SessionAborted. Reason: %s", reason);
            // Unlike onError, an abort also closes the overlay.
            fragment.resultCode = 94;
            fragment.callback.onOverlayClosed();
        }

        @Override
        public final void onError(int error) {
            Timber.d("Handle incoming event SharingError");
            // Example: error 102 gives 95, any other code gives 94; an error leaves the overlay
            // open for the user to choose.
            fragment.resultCode = error == 102 ? 95 : 94;
        }

        @Override
        public final void onClosed() {
            Timber.d("Handle incoming event SessionTerminatedByRemote");
            // The remote end closes the overlay too, as an abort does.
            fragment.resultCode = 95;
            fragment.callback.onOverlayClosed();
        }
    }

    /**
     * Rejects the invitation off the UI thread; failures are only logged.
     */
    static final class RejectMapTask implements Runnable {
        final IncomingSharedMapFragment fragment;

        RejectMapTask(IncomingSharedMapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            try {
                // Uses the session last found by connectSession or disconnectSession.
                fragment.mapSession.reject();
            } catch (Exception e) {
                Timber.i(e, "Fail to reject the shared map");
            }
        }
    }
}
