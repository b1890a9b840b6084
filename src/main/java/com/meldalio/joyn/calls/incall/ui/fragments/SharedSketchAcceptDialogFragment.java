/*
 * Overlay shown for an incoming shared sketch invitation, built on AcceptOverlayFragment.
 * newInstance stores the phone number and session id that readArguments reads back, and onCreate
 * injects the contacts and enriched call APIs. connectSession attaches a SharedSketchEventHandler
 * to the session found by id, and that handler updates resultCode, which onAccept hands to the
 * callback. onReject hides the overlay and rejects the session on a background thread through
 * SketchRejectTask.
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
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListener;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchSession;
import timber.log.Timber;

public final class SharedSketchAcceptDialogFragment extends AcceptOverlayFragment<EnrichedCallApi> {
    ContactsApi2 contactsManager;
    EnrichedCallApi contentShareApi;
    /**
     * One handler is created per fragment and reused on every connect.
     */
    private SketchListener sketchListener = new SharedSketchEventHandler(this);
    /**
     * Set by connectSession and disconnectSession and read by SketchRejectTask. It stays null if
     * no session is found for the id.
     */
    SketchSession sketchSession;
    /**
     * Starting result. SharedSketchEventHandler replaces it with 94 or 95 on errors, aborts and
     * remote ends, and onAccept reports whichever value is current.
     */
    int resultCode = 93;

    public static DialogFragment newInstance(String phoneNumber, String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("sessionId", sessionId);
        SharedSketchAcceptDialogFragment sharedSketchAcceptDialogFragment = new SharedSketchAcceptDialogFragment();
        sharedSketchAcceptDialogFragment.setArguments(bundle);
        return sharedSketchAcceptDialogFragment;
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void initSession() {
        // Uses the injected enriched call API as the session source.
        setSession(this.contentShareApi);
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void readArguments() {
        // The keys match those written by newInstance, so a fragment built another way gets null
        // for both fields.
        this.phoneNumber = getArguments().getString("phoneNumber");
        this.sessionId = getArguments().getString("sessionId");
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final String getOverlayTitle() {
        // The title embeds the caller's display name looked up from phoneNumber, so readArguments
        // must have run first.
        return getString(R.string.shared_sketch_accept_overlay_title, this.contactsManager.getDisplayName(this.phoneNumber));
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void disconnectSession() {
        // Returns without touching the session when getCallService returns null or no listener
        // exists.
        if (getCallService() == null || this.sketchListener == null) {
            return;
        }
        try {
            // The session is looked up again by id rather than reusing the field. Lookup or
            // listener failures are logged rather than thrown.
            this.sketchSession = EnrichedCallApi.getCallSharedSketchSession(this.sessionId);
            if (this.sketchSession != null) {
                this.sketchSession.removeListener();
            }
        } catch (Exception e) {
            Timber.i(e, "Error disconnect from incoming shared sketch session from  %1$s", this.phoneNumber);
        }
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void connectSession() {
        try {
            this.sketchSession = EnrichedCallApi.getCallSharedSketchSession(this.sessionId);
            if (this.sketchSession != null) {
                this.sketchSession.setListener(this.sketchListener);
            }
        } catch (Exception e) {
            Timber.i(e, "Error initiating incoming shared sketch activity");
        }
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void onAccept() {
        AnalyticsLogger.sendLog("EC shared sketch accepted");
        // The fixed 4 is passed along with the session id and the result code last stored by the
        // event handler, or 93 if no event changed it.
        this.callback.onShareAccepted(4, this.sessionId, this.resultCode);
    }

    @Override // com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment
    protected final void onReject() {
        ((LinearLayout) getView().findViewById(R.id.accept_share_overlay)).setVisibility(View.INVISIBLE);
        AnalyticsLogger.sendLog("EC shared sketch rejected");
        // reject runs on AsyncTask's shared thread pool, keeping the session call off the main
        // thread; the callback below runs without waiting for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new SketchRejectTask(this));
        this.callback.onOverlayClosed();
    }

    @Override // android.support.v4.app.DialogFragment, android.support.v4.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fills contactsManager and contentShareApi, which initSession and getOverlayTitle read.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override // android.support.v4.app.Fragment
    public final void onStart() {
        super.onStart();
        AnalyticsLogger.sendLog("EC shared sketch notification");
    }
}
