package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.content.Intent;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;

import timber.log.Timber;

/**
 * Implements the presenter for calls when joyn is set as the default dialer app.
 * Overlay dialog only.
 */
public class CallPresenterDefaultApp extends CallPresenter {

    /** Overlay dialog, if created. */
    InCallOverlay overlayDialog;
    /** True if the overlay has been created; otherwise false. */
    boolean overlayCreated;
    /** True if the permission required to create the overlay has been requested once. */
    boolean permissionRequested;

    /**
     * Constructor.
     */
    public CallPresenterDefaultApp(final Context pContext) {
        super(pContext);
        Timber.i("Initialize default app call UI presenter");
    }

    @Override
    public final void updateCapabilities(final Capabilities pCapabilities, final boolean pCallExists,
            final boolean pHasPreCall, final boolean pHasInCall, final boolean pForward) {
        // Nothing to do.
    }

    @Override
    public final void displayPreCallInfo(final EnrichedCallLog.CallComposer.Info pInfo, final String pOtherParty,
            final boolean pForward, final boolean pForceIfIncoming) {
        // pForward is logged as isIncoming.
        Timber.i("Display pre call info [isIncoming= %1$s; isComplete= %2$s]", pForward, pInfo.isComplete());

        // Only complete incoming info goes through the handler and may create the overlay.
        // Everything else is posted straight to the bus, on the caller's thread.
        if (!pForward || !pInfo.isComplete()) {
            // Post directly as an event on the bus unless it is complete incoming pre-call info.
            postPreCallInfo(pInfo, pOtherParty);
            return;
        }
        handler.post(new DefaultAppPreCallRunnable(this, pInfo, pOtherParty));
    }

    /**
     * Resetting both flags lets the next call recreate the overlay and ask for the draw-over
     * permission again.
     */
    @Override
    public final void dismiss() {
        if (null != overlayDialog) {
            overlayDialog.dismiss();
            overlayDialog = null;
        }
        overlayCreated = false;
        permissionRequested = false;
        // Any receiver of "action_dismiss" is told to close its call UI.
        context.sendBroadcast(new Intent("action_dismiss"));
    }

    @Override
    public final void clear() {
        // Unlike the regular presenter, clearing here also dismisses the overlay.
        dismiss();
    }
}
