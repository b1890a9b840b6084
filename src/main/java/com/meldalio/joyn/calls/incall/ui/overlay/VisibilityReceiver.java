package com.meldalio.joyn.calls.incall.ui.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;

import timber.log.Timber;

/**
 * Receives share-options visibility broadcasts and copies the foreground flag into the overlay.
 * Any other action is ignored.
 */
final class VisibilityReceiver extends BroadcastReceiver {

    final InCallOverlay overlay;

    VisibilityReceiver(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.meldalio.joyn.call.intents.share_options_visibility_update".equals(intent.getAction())) {
            // A missing extra reads as false, so the overlay treats the app as in background.
            overlay.appInForeground = intent.getBooleanExtra("call.intents.extra.is_in_foreground", false);

            /*
             * Broadcasts from the UI components arrive out of order, so for the card and
             * pre-call modes the app only counts as in foreground while the in-call
             * activity is actually visible.
             */
            if ((overlay.cardEnabled && overlay.mode == null) || (overlay.mode == InCallOverlay.Mode.PRE_CALL)) {
                overlay.appInForeground = overlay.appInForeground && ActivityTracker2.isActivityVisible(InCallCallback.class);
            }

            Timber.i("Received visibility update %s", overlay.appInForeground);
            // Runs only after the flag has been filtered, so the overlay sees the final value.
            overlay.updateVisibility();
        }
    }

}
