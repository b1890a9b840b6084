/*
 * Gates an activity's use of the RCS service: checkAccess runs the enabled checks in a fixed order
 * (multi-client, service activation, roaming, network), may start the core or its services, and
 * reports outcomes through the ActivityCallbacks view. The host activity forwards its lifecycle
 * and key calls here and chooses the checks through the setters; onResume registers on EventBus,
 * runs the check when any check flag is set, then requests missing permissions. A failing roaming
 * or network check shows a ConfirmDialog whose listener marks external calls handled and may rerun
 * the check under the lock. Several flags are static and so shared by every instance in the
 * process.
 */
package com.meldalio.joyn.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

import com.brasavik.rcs.addressbook.AuthenticationService;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.AdjustTracker;
import com.meldalio.joyn.ConfigFlag;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.RestartConnectionManagerService;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.multiclient.ClientActiveEvent;
import com.meldalio.joyn.multiclient.ClientInactiveEvent;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.joyn.terms.TermsEventHandler;
import com.meldalio.joyn.terms.ui.activities.TermsConditionsActivity;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.utils.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import timber.log.Timber;

public final class RcsAccessChecker {

    /**
     * inject fills the four package-private dependency fields; onPause and onResume use
     * adjustTracker, so it must run before them.
     */
    public RcsAccessChecker(ActivityCallbacks callbacks) {
        this.view = callbacks;
        RcsApplication.getRcsComponent().inject(this);
    }

    /**
     * Written by RcsAccessCheckerMembersInjector, which is why these are package-private.
     */
    AdjustTracker adjustTracker;
    MultiClientController multiClientController;
    ActivityTracker2 activityTracker;
    TermsEventHandler termsController;
    /**
     * Receives every check result and supplies the activity; must be non-null, as most methods
     * call it directly.
     */
    ActivityCallbacks view = null;
    private boolean resumed = false;
    /**
     * Static: false once the no-network dialog has been shown, and set back to true only by
     * updateConfigOnBack.
     */
    private static boolean networkCheckEnabled = true;
    /**
     * Static; cleared when the roaming dialog is shown, and nothing in this class sets it back, so
     * that dialog appears at most once per process.
     */
    private static boolean roamingCheckEnabled = true;
    /**
     * Last activation state reported to views; starts true, so the first inactive result notifies,
     * and later results notify only on change.
     */
    private static boolean rcsServiceActive = true;
    /**
     * Written from the event handler as well as from lifecycle and click calls.
     */
    private static volatile boolean pendingServiceStart = false;
    /**
     * Set for the duration of a check so a nested call, e.g. from a view callback, returns false
     * at once.
     */
    private boolean checkInProgress = false;
    /**
     * Check selection set by the setters; runAccessCheck and onResume read these, while the click
     * methods pass their own selection.
     */
    private boolean checkRcsService = false;
    private boolean checkMultiClient = false;
    private boolean checkNetwork = false;
    private boolean checkRoaming = false;
    /**
     * When false, back presses do not re-enable the network dialog.
     */
    private boolean backPressEnabled = false;
    /**
     * Set by the dialog listeners and cleared by resetActivityState; while false, onResume with an
     * intent that has an action re-enables the network dialog.
     */
    boolean externalCallsHandled = false;
    /**
     * Turned on by enableIntentRestore; gates both saving and restoring the activity intent.
     */
    private boolean restoreIntentEnabled = false;
    /**
     * Kept from onCreate so a later enableIntentRestore can still restore from it.
     */
    private Bundle savedInstanceState;
    /**
     * Serialises the body of checkAccess; Java monitors are reentrant, so checkAccessSynchronized
     * can hold it while checkAccess takes it again.
     */
    private final Object lock = new Object();
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * The permissions the activity asked for through the require methods; onResume requests the
     * missing ones, once per activity instance.
     */
    private final Set<String> requiredPermissions = new LinkedHashSet<>();
    /**
     * Set once a permission request is under way, by the activity's fragments or by onResume.
     */
    private boolean requestingPermissions = false;

    /**
     * Static, so numbering continues across all instances, starting at 0.
     */
    private static int actionCounter = 0;

    public final boolean isExternalCallsHandled() {
        return externalCallsHandled;
    }

    public final void setExternalCallsHandled(boolean externalCallsHandled) {
        this.externalCallsHandled = externalCallsHandled;
    }

    private void sendBroadcast(String intentAction) {
        Activity activity;
        // No broadcast is sent once the view has no activity.
        if ((activity = view.getActivity()) != null) {
            Intent intent = new Intent(intentAction);
            // Each broadcast carries a distinct, increasing number.
            intent.putExtra("counter", nextActionCounter());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Returns true and calls onCheckAccessResult(true) only when every requested check passes;
     * returns false when a check is already running, the multi-client controller reports true, no
     * service start is activated or pending, or a roaming or network dialog was shown, and only
     * the dialog cases also report false to the view. autoStart allows starting the core and its
     * services.
     */
    private boolean checkAccess(boolean checkRcsService, boolean checkMultiClient, boolean checkNetwork,
                                boolean checkRoaming, boolean autoStart) {
        boolean isRcsServiceActivated = RcsSettings.getInstance().isServiceActivated();

        Timber.tag(toString()).d("Checking Access... "
                        + "[serviceActivated = %1$s, checkRcsService=%2$s, checkMultiClient=%3$s, checkNetwork=%4$s, "
                        + "checkRoaming=%5$s, autoStartRcsService=%6$s]",
                isRcsServiceActivated,
                checkRcsService,
                checkMultiClient,
                checkNetwork,
                checkRoaming,
                autoStart);

        // Tested before locking, so a nested call on the same thread returns here instead of
        // running a second check.
        if (checkInProgress) {
            Timber.tag(toString()).d("There's already a check running; skip checking access");
            return false;
        }

        synchronized (lock) {
            checkInProgress = true;
            try {
                if (checkMultiClient) {
                    boolean parallelInstancesResult = RcsApplication.getRcsComponent()
                            .getMultiClientController()
                            .checkServiceActivation(isRcsServiceActivated);
                    // A true result from the controller ends the check with false and no view
                    // callback.
                    if (parallelInstancesResult) {
                        return false;
                    }
                }

                if (checkRcsService) {
                    Timber.tag(toString()).d("check RCS service activation state");
                    updateRcsServiceState(isRcsServiceActivated);

                    // Sticky OR: an activated service makes a start pending, and a pending start
                    // set by a click survives even when the service is not activated; with
                    // neither, the check stops here.
                    boolean pending = pendingServiceStart |= isRcsServiceActivated;

                    if (!pending) {
                        return false;
                    }
                }

                // Shows the dialog only when the service is activated, the device is roaming,
                // roaming is not yet authorized and the dialog has not been shown before in this
                // process.
                if (checkRoaming) {
                    // if roaming is enabled and RCS service is activated
                    if (isRcsServiceActivated && roamingCheckEnabled && DeviceUtils.isMobileRoaming()
                            && !RcsSettings.getInstance().isRoamingAuthorized()) {
                        Timber.tag(toString()).d("Checking roaming authorization to start Rcs Service");
                        roamingCheckEnabled = false;
                        view.onCheckAccessResult(false);

                        // RoamingDialogListener stores the authorization and reruns the check when
                        // the user accepts.
                        new ConfirmDialog.Builder(view.getActivity())
                                .setTitle(R.string.roaming_authorization_check_title)
                                .setButtonOneText(R.string.roaming_authorization_check_authorize)
                                .setButtonTwoText(R.string.roaming_authorization_check_skip)
                                .setListener(new RoamingDialogListener(this))
                                .create()
                                .show();

                        /* Reset activation pending flag */
                        pendingServiceStart = false;
                        // With the pending start cleared, declining the dialog leaves the core
                        // unstarted.
                        return false;
                    }
                }

                boolean serviceStatusChanged = false;
                // With the master switch on, services are started or restarted at the end even if
                // this call activates nothing.
                if (autoStart && RcsSettings.getInstance().isMasterSwitchActivated()) {
                    serviceStatusChanged = true;
                }
                // Stays false without autoStart, but serviceStatusChanged is then false too, so
                // the final start block is skipped.
                boolean hasIms = false;
                if (autoStart) {
                    hasIms = Core.isImsConnected();
                    // Starts the core when a service or multi-client check runs and a start is
                    // pending or the view allows auto activation, or when a multi-client check
                    // finds the service activated but IMS disconnected; e.g.
                    // startRcsServiceByClick sets the pending flag and both checks, so this branch
                    // runs.
                    if (((checkRcsService || checkMultiClient)
                            && (pendingServiceStart || view.isAutoActivationEnabled()))
                            || (checkMultiClient && !hasIms && isRcsServiceActivated)) {
                        Timber.tag(toString()).d("Activating RCS Service");

                        RcsApplication.getInstance().startCore();

                        // The pending start is consumed; marking the service active notifies the
                        // view and posts a ConfigFlag if the cached state was false.
                        pendingServiceStart = false;
                        updateRcsServiceState(true);
                        serviceStatusChanged = true;
                        isRcsServiceActivated = true;
                    } else if (checkRcsService || checkMultiClient) {
                        Timber.tag(toString()).d("Disable pending RCS service start mode");
                        pendingServiceStart = false;
                    } else {
                        Timber.tag(toString()).d("Pending RCS service start mode remains to %s", pendingServiceStart);
                    }
                }

                if (checkNetwork) {
                    Timber.tag(toString()).d("Checking Network");
                    // The network check applies only when the service is activated, including when
                    // it was just started above.
                    if (isRcsServiceActivated) {
                        if (networkCheckEnabled && NetworkUtils2.hasNoActiveNetwork(view.getActivity().getApplicationContext())) {
                            // No dialog when alternative messaging is available with a valid
                            // provisioning configuration.
                            if (!(RcsSettings.getInstance().isAlternativeMessagingAvailable()
                                    && HttpsProvisioningUtils.isCurrentProvisioningConfigurationValid())) {
                                Timber.tag(toString()).w("no network");
                                // Suppresses this dialog for all instances until
                                // updateConfigOnBack re-enables it; NetworkDialogListener handles
                                // the answer.
                                networkCheckEnabled = false;
                                view.onCheckAccessResult(false);

                                new ConfirmDialog.Builder(view.getActivity())
                                       .setTitle(R.string.no_data_connection_confirm_dialog_title)
                                       .setSubtitle(R.string.no_data_connection_confirm_dialog_subtitle)
                                       .setButtonOneText(R.string.no_data_connection_confirm_dialog_accept)
                                       .setButtonTwoText(R.string.no_data_connection_confirm_dialog_reject)
                                       .setListener(new NetworkDialogListener(this))
                                       .create()
                                       .show();
                                return false;
                            }

                        }
                    }
                }

                if (serviceStatusChanged && isRcsServiceActivated) {
                    // Without an IMS connection the services are started; with one, the connection
                    // is restarted through a queued service.
                    if (!hasIms) {
                        Timber.tag(toString()).d("Starting RCS Service");
                        CoreDispatcher.startServicesSilently();
                    } else {
                        Timber.tag(toString()).v("Start network restart service");
                        RestartConnectionManagerService.enqueue(view.getActivity());
                    }

                }
            } finally {
                // Runs on every exit, including the early returns above, so later checks are not
                // blocked.
                checkInProgress = false;
            }
            // tell view that we're going to proceed
            view.onCheckAccessResult(true);
            // Reached only when no check stopped early, and still inside the lock.
            return true;
        }
    }

    /**
     * Notifies the view and posts a ConfigFlag on EventBus only when the state differs from the
     * cached static value.
     */
    private void updateRcsServiceState(boolean newServiceState) {
        if (newServiceState != rcsServiceActive) {
            Timber.tag(toString()).d("RCS service activation changed to %s", newServiceState);
            rcsServiceActive = newServiceState;
            view.onRcsServiceCheckResult(rcsServiceActive);
            EventBus.getDefault().post(new ConfigFlag(newServiceState));
        }
    }

    public static boolean isRcsServiceActive() {
        return rcsServiceActive;
    }

    public static void clearPendingStart() {
        // Clears the pending start shared by all instances.
        pendingServiceStart = false;
    }

    public final void setCheckRcsService(boolean checkRcsService) {
        this.checkRcsService = checkRcsService;
    }

    public final void setCheckMultiClient(boolean checkMultiClient) {
        this.checkMultiClient = checkMultiClient;
    }

    /**
     * Used by the dialog listeners and the event handler. It runs the full configured check
     * while holding the lock.
     */
    final boolean checkAccessSynchronized() {
        // Because the monitor is reentrant, checkAccess's own synchronized block on the same lock
        // does not block here.
        synchronized (lock) {
            return runAccessCheck();
        }
    }

    /**
     * Replaces the view's intent with the one onSaveInstanceState stored; without saved state
     * nothing changes.
     */
    private void restorePreviousIntent() {
        if (!restoreIntentEnabled) {
            Timber.tag(toString()).d("Restore activity instance previous intent: " +
                    "Auto save/restore activity intent disabled");
            return;
        }

        Timber.tag(toString()).d("Restore activity instance previous intent.");
        if (savedInstanceState != null) {
            Intent previousIntent = (Intent) savedInstanceState.get("activityStateInstancePreviousIntent");
            view.setIntent(previousIntent);
        }
    }

    /**
     * Synchronized on the class so concurrent callers get distinct values; the post-increment
     * returns 0 on the first call.
     */
    private static synchronized int nextActionCounter() {
        return actionCounter++;
    }

    /**
     * Clearing the flag lets the next onResume re-enable the network dialog for an intent with an
     * action.
     */
    private void resetActivityState() {
        ActivityTracker2.addActivity(view);
        externalCallsHandled = false;
    }

    private void updateConfigOnBack() {
        Timber.tag(toString()).d("Update configurations as closed on back pressed");
        // Only checkers that run the network check re-enable its dialog.
        if (checkNetwork) {
            networkCheckEnabled = true;
        }
    }

    public final boolean runAccessCheck() {
        // Uses the configured checks with autoStart, so it may start the core.
        return checkAccess(checkRcsService, checkMultiClient, checkNetwork, checkRoaming, true);
    }

    public final boolean checkMultiClientAccess() {
        // Multi-client only and without autoStart: this call neither starts the core itself nor
        // runs the roaming or network checks.
        return checkAccess(false, true, false, false, false);
    }

    public final void startRcsServiceByClick() {
        Timber.tag(toString()).d("Start RCS service by click");
        // Set before checking so the service step passes even when the service is not yet
        // activated.
        pendingServiceStart = true;
        checkAccess(true, true, false, false, true);
    }

    public final void showTermsAndConditions() {
        Timber.tag(toString()).d("Show terms and conditions by click");
        Activity activity = view.getActivity();
        // Throws if the view has no activity.
        Intrinsics.checkParameterIsNotNull(activity, "context");
        TermsConditionsActivity.start(activity);
    }

    public final void recreateRcsAccount(Context context) {
        Timber.tag(toString()).d("Recreate the RCS account by click");
        AuthenticationService.createRcsAccount(context, context.getString(R.string.rcs_core_account_username), false);
        // After recreating the account, runs the same check as a start by click.
        checkAccess(true, true, false, false, true);
    }

    public final void onNewIntent(Intent intent) {
        Timber.tag(toString()).d("onNewIntent - intent: %s", intent);
        view.setIntent(intent);
        // Clearing externalCallsHandled makes the next onResume treat the new intent as
        // unanswered.
        resetActivityState();
    }

    /**
     * Order matters: the view restores its state first, and the bundle is stored before
     * restorePreviousIntent reads it.
     */
    public final void onCreate(Bundle savedInstanceState) {
        Timber.tag(toString()).d("onCreate");

        if (savedInstanceState != null) {
            view.onCreateRestoreInstanceState(savedInstanceState);
        }

        this.savedInstanceState = savedInstanceState;
        restorePreviousIntent();
        resetActivityState();
    }

    public final void onSaveInstanceState(Bundle outState) {
        Timber.tag(toString()).d("onSaveInstanceState - outState: %s", outState);

        if (!restoreIntentEnabled) {
            Timber.tag(toString()).d("Store activity instance previous intent: " +
                    "Auto save/restore activity intent disabled");
            return;
        }

        Timber.tag(toString()).d("Store activity instance previous intent.");
        // Stored under the key that restorePreviousIntent reads back.
        outState.putParcelable("activityStateInstancePreviousIntent", view.getIntent());
    }

    public final void requireContactsPermission(boolean required) {
        requirePermissions(required, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    public final void requireSmsPermission(boolean required) {
        requirePermissions(required, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS);
    }

    public final void requireLocationPermission(boolean required) {
        requirePermissions(required, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public final void requireStoragePermission(boolean required) {
        requirePermissions(required, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public final void requireCameraPermission(boolean required) {
        requirePermissions(required, Manifest.permission.CAMERA);
    }

    /**
     * The set drops duplicates and keeps first-added order, so requests list permissions in the
     * order they were first required.
     */
    private void requirePermissions(boolean required, String... permissions) {
        for (String permission : permissions) {
            if (required) {
                requiredPermissions.add(permission);
            } else {
                requiredPermissions.remove(permission);
            }
        }
    }

    public final void setRequestingPermissions(boolean requestingPermissions) {
        this.requestingPermissions = requestingPermissions;
    }

    /**
     * Requests the required permissions that are not granted, unless a request is already under
     * way. The results arrive at the activity under the mandatory permissions request code.
     */
    private void requestMissingPermissions() {
        if (requestingPermissions || requiredPermissions.isEmpty()) {
            return;
        }
        List<String> denied = PermissionUtils.getDeniedPermissions(view.getActivity(),
                requiredPermissions.toArray(new String[0]));
        if (!denied.isEmpty()) {
            Timber.tag(toString()).d("Requesting permissions %s", denied);
            // Set before asking so the onResume that follows the system dialog does not ask again;
            // only setRequestingPermissions(false) clears it.
            requestingPermissions = true;
            ActivityCompat.requestPermissions(view.getActivity(), denied.toArray(new String[0]),
                    PermissionsActivity.REQUEST_CODE_MANDATORY_PERMISSIONS);
        }
    }

    /**
     * True once the no-network dialog has been shown, until a back press or a new intent lets it
     * show again.
     */
    public final boolean isNetworkErrorShown() {
        return !networkCheckEnabled;
    }

    public final void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public final void setCheckRoaming(boolean checkRoaming) {
        this.checkRoaming = checkRoaming;
    }

    public final void setBackPressEnabled(boolean backPressEnabled) {
        this.backPressEnabled = backPressEnabled;
    }

    public final void onPause() {
        Timber.tag(toString()).d("onPause");

        adjustTracker.onActivityPause();
        if (RcsSettings.getInstance().isLastActiveSupported()) {
            RcsSettings.getInstance().setLastActiveOnline();
        }
        // Lets isResumed report false between onPause and the next onResume.
        resumed = false;
        sendBroadcast("com.meldalio.joyn.ACTIVITY_PAUSED");
    }

    public final void enableIntentRestore() {
        boolean wasEnabled = restoreIntentEnabled;
        restoreIntentEnabled = true;

        // Only the first enable restores; later calls have no effect.
        if (!wasEnabled) {
            restorePreviousIntent();
        }
    }

    public final void onResume() {
        Timber.tag(toString()).d("OnResume");
        // onResume can run many times per instance, and EventBus throws when the same subscriber
        // registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        adjustTracker.onActivityResume();

        if (RcsSettings.getInstance().isLastActiveSupported()) {
            RcsSettings.getInstance().setLastActiveOnline();
        }
        resumed = true;
        Intent intent = view.getActivity().getIntent();
        Timber.tag(toString()).v("Check and configure external calls - intent: %s", intent);
        // An intent action not yet answered through a dialog re-enables the network dialog, if
        // this checker runs that check.
        if (!externalCallsHandled && intent != null && intent.getAction() != null) {
            updateConfigOnBack();
        }
        final Intent reentranceIntent = view.getActivity().getIntent();
        // an access check is needed if any of the checks is enabled
        final boolean[] checks = {checkRcsService, checkMultiClient, checkNetwork, checkRoaming};
        boolean checkNeeded = false;
        for (boolean check : checks) {
            if (check) {
                checkNeeded = true;
                break;
            }
        }
        // The view can veto the check for this particular intent.
        if (checkNeeded && view.isCheckAccessOnResumeEnabled(reentranceIntent)) {
            Timber.tag(toString()).d("Check access on resume");
            runAccessCheck();
        }
        // Runs after the access check, whether or not the check ran.
        requestMissingPermissions();
        sendBroadcast("com.meldalio.joyn.ACTIVITY_RESUMED");
    }

    public final void onDestroy() {
        Timber.tag(toString()).d("onDestroy");
        // Pairs with the registration in onResume.
        eventBus.unregister(this);
        ActivityTracker2.removeActivity(view);
    }

    /**
     * Delivered on the main thread, so these view callbacks run on the UI thread. The sticky
     * event is removed so it is handled once and not delivered again to later registrations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventReceived(ClientActiveEvent event) {
        boolean isActive = event.getEnabled();
        EventBus.getDefault().removeStickyEvent(event);

        // Another client becoming active clears the pending start; a deactivation makes a start
        // pending, which the rerun check then acts on.
        pendingServiceStart = !isActive;

        if (isActive) {
            Timber.tag(toString()).w("Other RCS client activation detected!");
        } else {
            Timber.tag(toString()).d("Other RCS client deactivation detected!");
            checkAccessSynchronized();
        }
        view.onCheckMultiClientResult(isActive);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventReceived(ClientInactiveEvent event) {
        // Only reports to the view; unlike the active event, it leaves the pending start
        // unchanged.
        boolean isInactive = event.getEnabled();
        EventBus.getDefault().removeStickyEvent(event);
        if (isInactive) {
            Timber.tag(toString()).w("Other active RCS clients detected!");
        } else {
            Timber.tag(toString()).d("No other RCS client active");
        }
        view.onCheckMultiClientResult(isInactive);
    }

    /**
     * Only a first, non-repeated back press re-enables the network dialog, and only when back
     * handling is enabled.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes the event
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backPressEnabled) {
            updateConfigOnBack();
        }
        return false;
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final boolean isCheckInProgress() {
        return checkInProgress;
    }

    @Override
    public final String toString() {
        // Used as the log tag: the view's class name, a slash and RcsAccessChecker.
        return view.getClass().getSimpleName() + "/" + getClass().getSimpleName();
    }
}
