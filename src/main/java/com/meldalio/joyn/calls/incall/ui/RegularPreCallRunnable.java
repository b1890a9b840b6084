/*
 * Handles pre-call info for the regular presenter on the main thread. Non-incoming info with a
 * launch requested and any parameter set opens the call commander after one second. Otherwise it
 * checks the draw-over permission. Without it, it schedules a one-time permission request and
 * shows a notification leading to the pre-call screen. With it, it cancels that notification,
 * ensures the overlay exists and posts the info to the bus. It always ends by broadcasting UI
 * visibility, and it shares the notification id and permissionRequested with
 * UpdateCapabilitiesRunnable and dismiss().
 */
package com.meldalio.joyn.calls.incall.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.ContextThemeWrapper;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;
import com.meldalio.joyn.preferences.JoynPreferences;

import timber.log.Timber;

final class RegularPreCallRunnable implements Runnable {

    final CallPresenterRegular presenter;
    /**
     * Holds the presenter's forward flag; when true the number is replaced by null in the posted
     * info.
     */
    final boolean isIncoming;
    /**
     * Taken from forceIfIncoming and consulted only when isIncoming is false.
     */
    final boolean launchActivity;
    final EnrichedCallLog.CallComposer.Info info;
    final String number;

    RegularPreCallRunnable(final CallPresenterRegular presenter,
            final boolean isIncoming, final boolean launchActivity, final EnrichedCallLog.CallComposer.Info pInfo,
            final String otherParty) {
        this.presenter = presenter;
        this.isIncoming = isIncoming;
        this.launchActivity = launchActivity;
        this.info = pInfo;
        this.number = otherParty;
    }

    @Override
    public void run() {
        // Example: isIncoming false, launchActivity true and info with a parameter set take this
        // branch, so the permission check, notification, overlay and bus post are all skipped.
        if (!isIncoming && launchActivity && info.isAnyParamSet()) {
            // Launch the call commander with the pre-call info after a delay
            Intent intent = CallCommanderActivity.createPreCallIntent(presenter.context, info, number);
            presenter.handler.postDelayed(new StartIntentRunnable(presenter, intent), 1000);
        } else {
            boolean isInCallMode = false;
            boolean hasPermission = IntentLauncher.isBeforeMarshmallow() || Settings.canDrawOverlays(presenter.context);
            boolean permissionRequested = presenter.permissionRequested;
            Timber.i("checkPermissions hasPermission?%1$b,hasPreCall?%2$b, hasInCall?%3$b, alreadyAsked?%4$b", hasPermission, true, isInCallMode, permissionRequested);
            // Settings.canDrawOverlays only applies from Marshmallow on; older versions go
            // straight to the overlay branch.
            if (!IntentLauncher.isBeforeMarshmallow() && !Settings.canDrawOverlays(presenter.context)) {
                // Requested at most once until dismiss() resets permissionRequested, and never
                // when the never-ask-again preference is set.
                if (!presenter.permissionRequested && !JoynPreferences.getBooleanPref(presenter.context, "pref_draw_over_permission_never_ask_again", false)) {
                    // Request permission to draw over other apps.
                    presenter.handler.postDelayed(new RegularDrawOverRunnable(presenter), 1000);
                }

                // Show notification for pre-call
                PendingIntent intent = PendingIntent.getActivity(presenter.context, 0, CallCommanderActivity.createPreCallIntent(presenter.context, null, null),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Uses the shared NOTIFICATION_ID, so it replaces any notification
                // UpdateCapabilitiesRunnable posted, and dismiss() or a later granted check
                // cancels it. The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so
                // each post refreshes the same pending intent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(presenter.context, "ongoingChannelCalls")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(presenter.context.getString(R.string.rcs_in_call_capabilities_notification_title))
                        .setContentText(presenter.context.getString(R.string.rcs_in_call_capabilities_notification_subtitle))
                        .setContentIntent(intent);

                presenter.notificationManager.notify(CallPresenterRegular.NOTIFICATION_ID, builder.build());
                // Set even when the preference blocked the request; later runs skip the request
                // but still refresh the notification.
                presenter.permissionRequested = true;
                hasPermission = false;
            } else {
                // With the permission present the overlay takes over, so the pre-call notification
                // is removed.
                presenter.notificationManager.cancel(CallPresenterRegular.NOTIFICATION_ID);
                hasPermission = true;
            }
            if (hasPermission) {
                // Same rule as elsewhere: a new overlay only when none was created or the last one
                // is missing or dismissed.
                if (!presenter.overlayCreated || ((null == presenter.overlayDialog) || presenter.overlayDialog.isDismissed())) {
                    presenter.overlayCreated = true;
                    Timber.d("Create overlay dialog");
                    Context context = new ContextThemeWrapper(presenter.context, ThemeUtils.getTheme(JoynPreferences.getIntPref(presenter.context, "pref_ui_theme", 4)));
                    presenter.overlayDialog = new InCallOverlay(context, new RegularOverlayListener(presenter), false);
                }
                // Reached only with the permission present, so without it this info is not posted
                // to the bus here. Incoming info carries a null party.
                CallPresenterRegular.postPreCallInfo(info, isIncoming ? null : number);
            }
        }
        ShareOptionsVisibilityMonitor.broadcastCurrentVisibility(presenter.context);
    }

}
