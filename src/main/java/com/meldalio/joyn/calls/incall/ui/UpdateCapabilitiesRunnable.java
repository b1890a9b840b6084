/*
 * Applies a contact's capabilities to the regular presenter's UI on the main thread. Without
 * draw-over permission it may schedule a one-time permission request and post a notification
 * leading to the pre-call or in-call screen. With the permission it cancels that notification,
 * ensures the overlay exists and sets each share option to what both the contact and this device
 * support. The in-call map state is read before and after those setters so a sound can mark its
 * loss. Visibility is broadcast at the end in every branch.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.ContextThemeWrapper;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;
import com.meldalio.joyn.notifications.NotificationHelper;
import com.meldalio.joyn.preferences.JoynPreferences;

import timber.log.Timber;

final class UpdateCapabilitiesRunnable implements Runnable {

    final CallPresenterRegular presenter;
    final Capabilities capabilities;
    final boolean hasPreCall;
    final boolean hasInCall;
    /**
     * From the forward flag; when true it rules out the pre-call UI and the final overlay update.
     */
    final boolean skipPreCall;
    /**
     * From callExists; only gates the final overlay update.
     */
    final boolean showOverlay;

    UpdateCapabilitiesRunnable(final CallPresenterRegular pPresenter, final Capabilities pCapabilities,
            final boolean pHasPreCall, final boolean pHasInCall, final boolean pForward,
            final boolean pCallExists) {
        presenter = pPresenter;
        capabilities = pCapabilities;
        hasPreCall = pHasPreCall;
        hasInCall = pHasInCall;
        skipPreCall = pForward;
        showOverlay = pCallExists;
    }

    @Override
    public void run() {
        // Asks for the permission only when the contact supports image or video sharing and
        // neither a pre-call nor an in-call session is present.
        boolean requestPermission = (capabilities.isImageSharingSupported() || capabilities.isVideoSharingSupported()) && !hasPreCall && !hasInCall;
        // The pre-call UI applies when the forward flag is unset and a CallCommanderActivity has
        // been set on the presenter.
        boolean preCallUI = !skipPreCall && presenter.inCallScreen;
        boolean hasPermission = IntentLauncher.isBeforeMarshmallow() || Settings.canDrawOverlays(presenter.context);
        boolean permissionRequested = presenter.permissionRequested;
        Timber.i("checkPermissions hasPermission?%1$b,hasPreCall?%2$b, hasInCall?%3$b, alreadyAsked?%4$b", hasPermission, preCallUI, requestPermission, permissionRequested);
        if (!IntentLauncher.isBeforeMarshmallow() && !Settings.canDrawOverlays(presenter.context)) {
            // If neither case applies, no request or notification happens, but hasPermission still
            // becomes false, so the overlay is left untouched.
            if (preCallUI || requestPermission) {
                // Requested at most once until dismiss() resets permissionRequested, and never
                // when the never-ask-again preference is set.
                if (!presenter.permissionRequested && !JoynPreferences.getBooleanPref(presenter.context, "pref_draw_over_permission_never_ask_again", false)) {
                    // Request permission to draw over other apps.
                    presenter.handler.postDelayed(new RegularDrawOverRunnable(presenter), 1000);
                }

                // Show notification for pre-call or in-call screen
                PendingIntent intent = PendingIntent.getActivity(presenter.context, 0,
                        preCallUI ? CallCommanderActivity.createPreCallIntent(presenter.context, null, null) : CallCommanderActivity.createIntent(presenter.context), PendingIntent.FLAG_UPDATE_CURRENT);

                // The notification opens the pre-call intent when preCallUI holds, else the plain
                // call commander. It shares NOTIFICATION_ID with RegularPreCallRunnable, so each
                // one replaces the other.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(presenter.context, "ongoingChannelCalls")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(presenter.context.getString(R.string.rcs_in_call_capabilities_notification_title))
                        .setContentText(presenter.context.getString(R.string.rcs_in_call_capabilities_notification_subtitle))
                        .setContentIntent(intent);

                presenter.notificationManager.notify(CallPresenterRegular.NOTIFICATION_ID, builder.build());
                // Set even when the preference blocked the request; later runs skip the request
                // but still refresh the notification.
                presenter.permissionRequested = true;
            }
            hasPermission = false;
        } else {
            hasPermission = true;
            // With the permission present the overlay replaces the notification.
            presenter.notificationManager.cancel(CallPresenterRegular.NOTIFICATION_ID);
        }
        if (hasPermission) {
            // A new overlay only when none was created or the previous one is missing or already
            // dismissed.
            if (!presenter.overlayCreated || ((null == presenter.overlayDialog) || presenter.overlayDialog.isDismissed())) {
                presenter.overlayCreated = true;
                Timber.d("Create overlay dialog");
                Context context = new ContextThemeWrapper(presenter.context, ThemeUtils.getTheme(JoynPreferences.getIntPref(presenter.context, "pref_ui_theme", 4)));
                presenter.overlayDialog = new InCallOverlay(context, new RegularOverlayListener(presenter), false);
            }
            // Update capabilities of dialog.
            if ((null != presenter.overlayDialog) && (capabilities.isVideoSharingSupported() || capabilities.isImageSharingSupported())) {
                // While a pre-call or in-call session exists, or the RCS service is not activated,
                // the options are not recomputed. Image and video sharing are turned off and the
                // map hidden only if the overlay does not already allow the in-call map.
                if (hasPreCall || hasInCall || !RcsSettings.getInstance().isServiceActivated()) {
                    if (!presenter.overlayDialog.isInCallMapAllowed()) {
                        presenter.overlayDialog.setImageShareEnabled(false);
                        presenter.overlayDialog.setVideoShareEnabled(false);
                        presenter.overlayDialog.hideInCallMap();
                    }
                } else {
                    // Save the previous state to play the sound on a change later on
                    boolean mapAllowedOld = presenter.overlayDialog.isInCallMapAllowed();

                    // This device's own capabilities, combined with the contact's, so an option is
                    // enabled only when both sides support it. Example: the contact supports video
                    // sharing and this device does not, so video share is disabled.
                    Capabilities myCaps = RcsSettings.getInstance().getMyCapabilities();
                    // The check compares against the combined support of the contact and this
                    // device, so the option follows both.
                    if (presenter.overlayDialog.isImageShareEnabled() != (capabilities.isImageSharingSupported() && myCaps.isImageSharingSupported())) {
                        // Each setter runs only when the computed value differs from the overlay's
                        // current one.
                        presenter.overlayDialog.setImageShareEnabled(capabilities.isImageSharingSupported() && myCaps.isImageSharingSupported());
                    }
                    if (presenter.overlayDialog.isVideoShareEnabled() != (capabilities.isVideoSharingSupported() && myCaps.isVideoSharingSupported())) {
                        presenter.overlayDialog.setVideoShareEnabled(capabilities.isVideoSharingSupported() && myCaps.isVideoSharingSupported());
                    }
                    if (presenter.overlayDialog.isMapShareEnabled() != (capabilities.isAnyCallSharedMapSupported() && myCaps.isAnyCallSharedMapSupported())) {
                        presenter.overlayDialog.setMapShareEnabled(capabilities.isAnyCallSharedMapSupported() && myCaps.isAnyCallSharedMapSupported());
                    }
                    // Location push is offered only when neither side supports the shared map and
                    // both support geolocation push. Example: both lack the shared map and both
                    // have geolocation push gives true; either side supporting the shared map
                    // gives false.
                    boolean locationEnabled = !capabilities.isAnyCallSharedMapSupported() && capabilities.isGeolocationPushSupported() && !myCaps.isAnyCallSharedMapSupported() && myCaps.isGeolocationPushSupported();
                    if (presenter.overlayDialog.isLocationShareEnabled() != locationEnabled) {
                        presenter.overlayDialog.setLocationShareEnabled(locationEnabled);
                    }
                    // Play the notification sound if this update changed the state
                    if (mapAllowedOld && !presenter.overlayDialog.isInCallMapAllowed()) {
                        // The sound plays only when the in-call map was allowed before these
                        // setters ran and is no longer allowed after them, and the in-call sound
                        // preference is enabled.
                        if (JoynPreferences.isInCallNotificationSoundEnabled(presenter.context))
                            NotificationHelper.playNotificationSound(presenter.context);
                    }
                }
            }

            // Updates the overlay only when a call exists, the overlay is not already in in-call
            // mode, the forward flag is unset and the in-call screen has been set.
            if (showOverlay && (null != presenter.overlayDialog) && !presenter.overlayDialog.isInCallMode() && !skipPreCall && presenter.inCallScreen) {
                presenter.overlayDialog.postUpdate();
            }
        }
        // Runs in every branch, including when the permission is missing.
        ShareOptionsVisibilityMonitor.broadcastCurrentVisibility(presenter.context);
    }

}
