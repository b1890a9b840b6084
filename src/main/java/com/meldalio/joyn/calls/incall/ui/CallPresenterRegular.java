package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;

import timber.log.Timber;

/**
 * Implements the presenter for calls when joyn is NOT set as the default dialer app.
 * Offers overlay dialog and notifications.
 */
public class CallPresenterRegular extends CallPresenter {
    /**
     * String.hashCode is fixed by the language, so the ID is the same on every run. The runnables
     * notify and cancel under this ID, so a new notification replaces the old one.
     */
    static final int NOTIFICATION_ID = "rcse-notification-incall-capabilities".hashCode();

    /** Manager to show system notifications. */
    NotificationManagerCompat notificationManager;
    /** Overlay dialog, if created. */
    InCallOverlay overlayDialog;
    /** True if the overlay has been created; otherwise false. */
    boolean overlayCreated;
    /** True if the permission required to create the overlay has been requested once. */
    boolean permissionRequested;

    /**
     * Constructor.
     */
    public CallPresenterRegular(final Context pContext) {
        super(pContext);
        // Retrieve notification manager
        notificationManager = NotificationManagerCompat.from(context);
        Timber.i("Initialize regular call UI presenter");
    }

    @Override
    public final void updateCapabilities(final Capabilities pCapabilities, final boolean pCallExists,
            final boolean pHasPreCall, final boolean pHasInCall, final boolean pForward) {
        if ((null == pCapabilities) || !pCapabilities.isAnyRCSServiceSupported()) {
            // No RCS service => nothing to do.
            return;
        }
        handler.post(new UpdateCapabilitiesRunnable(this, pCapabilities, pHasPreCall, 
                pHasInCall, pForward, pCallExists));
    }

    @Override
    public final void displayPreCallInfo(final EnrichedCallLog.CallComposer.Info pInfo, final String pOtherParty,
            final boolean pForward, final boolean pForceIfIncoming) {
        // Incomplete incoming info is dropped; incomplete outgoing info is still handed on.
        if (!pInfo.isComplete() && pForward) {
            // Incomplete incoming pre-call info is not displayed.
            return;
        }
        Timber.i("Display pre call info [isIncoming= %1$s; launchActivity= %2$s]", pForward, pForceIfIncoming);
        handler.post(new RegularPreCallRunnable(this, pForward, pForceIfIncoming, pInfo, pOtherParty));
    }

    @Override
    public final void dismiss() {
        if (null != overlayDialog) {
            overlayDialog.dismiss();
            overlayDialog = null;
        }
        overlayCreated = false;
        permissionRequested = false;
        // Removes the capabilities notification posted by the runnables under the shared ID.
        notificationManager.cancel(NOTIFICATION_ID);
        context.sendBroadcast(new Intent("action_dismiss"));
    }

    /**
     * Leaves the overlay and notification in place; only dismiss() removes them.
     */
    @Override
    public final void clear() {
        // Nothing to do.
    }
}
