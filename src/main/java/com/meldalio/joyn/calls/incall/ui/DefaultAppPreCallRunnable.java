/*
 * Runs on the main thread for complete info when the forward flag is set, in default-dialer mode.
 * It checks the draw-over permission, schedules at most one permission request per presenter
 * session, and creates the overlay when drawing is allowed. Then it posts the info to the event
 * bus and broadcasts UI visibility. The permissionRequested and overlay fields it uses are reset
 * by the presenter's dismiss().
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;
import com.meldalio.joyn.preferences.JoynPreferences;

import timber.log.Timber;

final class DefaultAppPreCallRunnable implements Runnable {

    final CallPresenterDefaultApp presenter;
    final EnrichedCallLog.CallComposer.Info info;
    final String number;

    DefaultAppPreCallRunnable(final CallPresenterDefaultApp callPresenterDefaultApp,
            final EnrichedCallLog.CallComposer.Info pInfo, final String otherParty) {
        this.presenter= callPresenterDefaultApp;
        this.info = pInfo;
        this.number = otherParty;
    }

    @Override
    public void run() {
        boolean hasPermission = IntentLauncher.isBeforeMarshmallow() || Settings.canDrawOverlays(presenter.context);
        boolean permissionRequested = presenter.permissionRequested;
        Timber.i("checkPermissions hasPermission?%1$b, alreadyAsked?%2$b", hasPermission, permissionRequested);
        // Settings.canDrawOverlays only applies from Marshmallow on; older versions take the
        // permitted branch.
        if (!IntentLauncher.isBeforeMarshmallow() && !Settings.canDrawOverlays(presenter.context)) {
            // Posted only while permissionRequested is false and the user has not chosen never to
            // be asked again; the flag below is set either way, so the request waits for dismiss()
            // before repeating.
            if (!presenter.permissionRequested && !JoynPreferences.getBooleanPref(presenter.context, "pref_draw_over_permission_never_ask_again", false)) {
                // Request permission to draw over other apps.
                presenter.handler.postDelayed(new DefaultAppDrawOverRunnable(presenter), 1000);
            }
            presenter.permissionRequested = true;
            hasPermission = false;
        } else {
            hasPermission = true;
        }
        if (hasPermission) {
            // Builds a new overlay when none was created or the previous one is missing or already
            // dismissed; otherwise the existing overlay is reused.
            if (!presenter.overlayCreated || ((null == presenter.overlayDialog) || presenter.overlayDialog.isDismissed())) {
                presenter.overlayCreated = true;
                Timber.d("Create overlay dialog");
                Context context = new ContextThemeWrapper(presenter.context, ThemeUtils.getTheme(JoynPreferences.getIntPref(presenter.context, "pref_ui_theme", 4)));
                presenter.overlayDialog = new InCallOverlay(context, new DefaultAppOverlayListener(presenter), true);
            }
        }
        // Posted whether or not the permission is present, so bus subscribers receive the info
        // even when no overlay can be drawn.
        CallPresenterDefaultApp.postPreCallInfo(info, number);
        ShareOptionsVisibilityMonitor.broadcastCurrentVisibility(presenter.context);
    }

}
