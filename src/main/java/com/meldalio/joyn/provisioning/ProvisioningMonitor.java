/*
 * Listens on the event bus for provisioning outcomes and reacts in the UI. Provisioning failures
 * are filtered by reason and network state and may surface as an overlay dialog or as a separate
 * issues activity. MSISDN and OTP requests (EmptyMarker, EmptyToken) open the matching input
 * activity when RcsApplication reports a connection and neither the first-usage nor the
 * messaging-tutorial flag is set, and otherwise post a notification. Every core state event
 * triggers an application reconnect. onStart and onStop are synchronized and share the started
 * flag.
 */
package com.meldalio.joyn.provisioning;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.WindowTypes;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.provisioning.ui.activities.ProvisioningInputActivity;
import com.meldalio.joyn.provisioning.ui.activities.ProvisioningIssuesDialogActivity;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.settings.CoreStateEvent;
import com.meldalio.rcslib.core.settings.EmptyMarker;
import com.meldalio.rcslib.core.settings.EmptyToken;
import com.meldalio.rcslib.core.settings.ProvisioningFailureEvent;
import com.meldalio.rcslib.utils.NetworkUtils2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public final class ProvisioningMonitor extends BaseEventBusSubscriber {
    /**
     * Guards onStart so that repeated starts call super.onStart() only once until onStop clears
     * the flag; both methods are synchronized, so the check and the set happen together.
     */
    private boolean started;
    /**
     * Used directly for network and device checks; dialogs get a themed wrapper of it instead.
     */
    private final Context context;

    public ProvisioningMonitor(Context context) {
        this.context = context;
    }

    /**
     * canDrawOverlays is reached only on Marshmallow or later, hence the TargetApi annotation;
     * earlier versions always take the overlay dialog path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void showProvisioningDialog(Context context, int reason, String title, String message) {
        // Without the overlay permission the problem is shown in its own activity instead of an overlay dialog
        if (!IntentLauncher.isBeforeMarshmallow() && !Settings.canDrawOverlays(context)) {
            context.startActivity(ProvisioningIssuesDialogActivity.createIntent(context, reason, title, message));

        } else {
            Dialog dialog = ProvisioningDialogs.getProblemsDialog(context, reason, title, message);
            // The window type is set before show() so the window is added as an overlay, which is
            // why the overlay permission is checked first.
            dialog.getWindow().setType(WindowTypes.OVERLAY);
            dialog.show();
        }
    }

    @Override
    public synchronized void onStart() {
        if (!started) {
            super.onStart();
            started = true;
            Timber.d("Monitor started!");
        }
    }

    @Override
    public synchronized void onStop() {
        // Unlike onStart this is not guarded, so each call reaches super.onStop() and resets the
        // flag, which lets a later onStart run again.
        super.onStop();
        started = false;
        Timber.d("Manager stopped!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(ProvisioningFailureEvent ev) {
        // The wrapper is built for every event, even for reasons that show nothing. Here the theme
        // comes from JoynPreferences.getUiTheme, and ProvisioningDialogs wraps the context again
        // with its own preference lookup.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, ThemeUtils.getTheme(JoynPreferences.getUiTheme(context)));
        Timber.d("HTTPS provisioning fails {reason: %s, title: %s, message: %s}", ev.reason, ev.title, ev.message);
        // Reasons -1 and 2 only go to Timber and show nothing. Reasons 0, 8 and 9 always show a
        // dialog.
        switch (ev.reason) {
            case -1:
                Timber.v("HTTPS provisioning error: Unknown", new Object[0]);
                break;
            case 0:
                Timber.d("HTTPS provisioning error: \"Provisioning is blocked with this account\"");
                showProvisioningDialog(themeWrapper, ev.reason, ev.title, ev.message);
                break;
            case 2:
                Timber.d("HTTPS provisioning error: \"Temporary server error\"");
                break;
            case 8:
                Timber.d("HTTPS provisioning error: \"Put RCS client in dormant state\"");
                showProvisioningDialog(themeWrapper, ev.reason, ev.title, ev.message);
                break;
            case 9:
                Timber.d("HTTPS provisioning error: \"Disable RCS client and stop configuration query\"");
                showProvisioningDialog(themeWrapper, ev.reason, ev.title, ev.message);
                break;
            // Any other reason depends on connectivity. With Wi-Fi off or not connected, the
            // dialog always appears. With Wi-Fi connected, it appears only on a device that is not
            // SIM-ready, so a SIM-ready device on Wi-Fi only logs. Example: reason 5 while Wi-Fi
            // is down shows the connectivity-problem texts when no message was sent.
            default:
                if (NetworkUtils2.isWifiEnabledAndConnected(context)) {
                    if (!DeviceUtils.isSimReadyDevice(context)) {
                        Timber.e("An error occurred while provisioning no-radio device over WIFI. (failure reason : " + ev.reason + ")");
                        showProvisioningDialog(themeWrapper, ev.reason, ev.title, ev.message);
                    }
                } else {
                    Timber.e("An error occurred while provisioning and WIFI is not connected. (failure reason : " + ev.reason + ")");
                    showProvisioningDialog(themeWrapper, ev.reason, ev.title, ev.message);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(EmptyMarker ev) {
        RcsApplication application = RcsApplication.getInstance();
        if (RcsApplication.isConnected()
                && !JoynPreferences.isFirstUsageOnly(application)
                && !JoynPreferences.shouldShowMessagingTutorial(application)) {
            application.startActivity(ProvisioningInputActivity.Companion.newMsisdnIntent(application));

        } else {
            ActivityComponentInjector rcsComponent = application.getLocalRcsComponent();
            rcsComponent.getNotificationsManager().showProvisioningMsisdnNotification();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(EmptyToken ev) {
        RcsApplication application = RcsApplication.getInstance();
        if (RcsApplication.isConnected()
                && !JoynPreferences.isFirstUsageOnly(application)
                && !JoynPreferences.shouldShowMessagingTutorial(application)) {
            application.startActivity(ProvisioningInputActivity.Companion.newOtpIntent(application));

        } else {
            ActivityComponentInjector rcsComponent = application.getLocalRcsComponent();
            rcsComponent.getNotificationsManager().showProvisioningOtpNotification();
        }
    }


    /**
     * Sticky delivery hands over the last posted core state as soon as the monitor subscribes, and
     * BACKGROUND mode keeps the handler off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public final void onEventReceived(CoreStateEvent ev) {
        if (ev.isStarting()) {
            Timber.v("core service is loaded", new Object[0]);
        } else if (ev.isStarted()) {
            Timber.v("core service is started", new Object[0]);
        } else if (ev.isStopping()) {
            Timber.v("core service stopping", new Object[0]);
        } else if (ev.isStopped()) {
            Timber.v("core service is stopped", new Object[0]);
        } else if (ev.hasFailed()) {
            Timber.v("core service has failed", new Object[0]);
        }
        // Runs for every state, including stopped or failed, and not only for the state logged
        // above.
        RcsApplication.getInstance().reconnect(
                true,
                false,
                false,
                false);
    }
}
