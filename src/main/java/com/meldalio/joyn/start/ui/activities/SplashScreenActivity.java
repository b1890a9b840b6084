/*
 * Holds the start screen until the app is ready, then opens the home screen chosen by launcher
 * meta data and finishes. onCreate adds the splash fragment, or a permissions fragment when
 * mandatory permissions are missing, and limits the controller to a network check. Results from
 * the fragment callback and the controller's check callbacks set the instance flags accessChecked,
 * networkChecked and animationsFinished, and each callback calls jumpToHistory. Only once all
 * flags and the permissions hold does jumpToHistory open the home screen. The static
 * historyStarted and initialized flags outlive each instance: after the home screen has opened
 * once, later jumps skip the readiness checks.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.meldalio.joyn.EmptyHolderG;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.start.ui.fragments.DrawerCallback;
import com.meldalio.joyn.start.ui.fragments.FragmentSplash;
import com.meldalio.joyn.start.ui.fragments.FragmentSplashPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * Splash screen. Displays splash screen animation
 */
public class SplashScreenActivity extends CustomABActivity implements DrawerCallback {

    /*
     * Static flags kept across activity instances
     */
    private static boolean historyStarted, initialized;

    /*
     * Readiness flags checked before jumping to history
     */
    private boolean accessChecked = false, networkChecked = true, animationsFinished = false;

    /*
     * Whether network unavailability has been reported
     */
    private boolean networkUnavailable = false;

    @Override
    protected int getContentViewId() {
        return R.layout.splash_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create content; a recreated screen keeps the fragment restored with it
        if (savedInstanceState == null && PermissionUtils.hasMandatoryPermissions(this)) {
            // A fresh start with all mandatory permissions shows the splash fragment; a fresh
            // start without them shows the permissions fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.splash_container, new FragmentSplash())
                    .commit();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.splash_container, new FragmentSplashPermissions())
                    .commit();
        }

        // Only try jumping to history after the first start
        boolean historySelected = initialized ? jumpToHistory() : !(initialized = true);

        hideActionBar();

        // On the first creation in the process, initialized is false, so it gets set and
        // historySelected becomes the negation of true, i.e. false. Only then, or when a jump
        // fails, is the controller set up to check the network alone and this screen registered
        // for the ready event.
        if (!historySelected) {
            getActivityController().setCheckRoaming(false);
            getActivityController().setCheckNetwork(true);
            getActivityController().setCheckMultiClient(false);
            getActivityController().setCheckRcsService(false);
            getActivityController().setCheckRoaming(false);

            // EventBus throws when an already registered subscriber registers again, hence the
            // guard.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume, so isCheckAccessOnResumeEnabled is blocked only by a failed
        // network check reported after this resume.
        networkUnavailable = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isAutoActivationEnabled() {
        return JoynPreferences.getBooleanPref(getApplicationContext(), "client_first_time_activation", true)
                || super.isAutoActivationEnabled();
    }

    @Override
    public boolean isCheckAccessOnResumeEnabled(Intent intent) {
        // Blocked only when a network error is shown and the network was reported unavailable; for
        // example, shown true with unavailable true gives false. The base check and
        // canJumpToHistory must also pass.
        return (!getActivityController().isNetworkErrorShown() || !networkUnavailable)
                && super.isCheckAccessOnResumeEnabled(intent) && canJumpToHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);

        // A first back press sends the user to the home screen and consumes the event; key repeats
        // fall through to the super result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent startMain = new Intent(Intent.ACTION_MAIN, null);

            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            startActivity(startMain);

            result = true;
        }

        return result;
    }

    /**
     * Opens the home screen once all start conditions are met.
     */
    private boolean jumpToHistory() {
        // A finishing instance never jumps, which stops a second home screen from opening.
        if (isFinishing()) {
            return false;
        }

        // The readiness checks run only until the home screen has opened once in the process. They
        // are tested in order (permissions, network, access, animations), and only the first one
        // that fails is logged.
        if (!historyStarted) {
            boolean isNotReadyYet = true;

            // Check if all mandatory permissions are granted
            if (!PermissionUtils.hasMandatoryPermissions(this)) {
                Timber.w("Unable to jump to history: Mandatory permissions not granted");
            } else if (!networkChecked) {
                Timber.w("Unable to jump to history: network access not yet checked");
            } else if (!accessChecked) {
                Timber.w("Unable to jump to history: application access not yet checked.");
            } else if (!animationsFinished) {
                Timber.w("Unable to jump to history: animations no yet finished.");
            } else {
                isNotReadyYet = false;
            }

            if (isNotReadyYet) {
                return false;
            }
        }

        // After the first jump the first-time activation flag is cleared, so
        // isAutoActivationEnabled then depends only on the base class.
        if (JoynPreferences.getBooleanPref(getApplicationContext(), "client_first_time_activation", true)) {
            JoynPreferences.clearClientFirstTimeActivation(getApplicationContext());
        }

        historyStarted = true;

        // Pick the start screen from the launcher source meta data
        final String meta = (String) IntentLauncher.getMetaData(this, "launcher_source");
        // A launcher_source of launcher_call opens the calls home and launcher_video_call opens
        // the video home; any other value, including none, opens messaging.
        Timber.d("Jumping to history: %1$s", meta);
        if ("launcher_call".equals(meta)) {
            HomeActivity.openCallsHome(this);
        } else if ("launcher_video_call".equals(meta)) {
            HomeActivity.openVideoHome(this);
        } else {
            HomeActivity.openMessagingHome(this);
        }

        // The splash screen finishes once the home screen is started.
        finish();

        return true;
    }

    private boolean canJumpToHistory() {
        // Requires mandatory permissions, no controller check in progress, and a running core.
        return PermissionUtils.hasMandatoryPermissions(this)
                && !getActivityController().isCheckInProgress() && RcsApplication.getInstance().isCoreRunning();
    }

    @Override
    public final void onDrawerEvent() {
        // The fragment reports the end of the animation through this callback; it is the only
        // place animationsFinished is set.
        animationsFinished = true;
        jumpToHistory();
    }

    /**
     * Called when the application ready event is posted
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationReady(EmptyHolderG emptyHolderG) {
        Timber.d("Application ready!");
        // The access check starts only when canJumpToHistory holds; its outcome comes back through
        // the result callbacks below, which set accessChecked.
        if (canJumpToHistory()) {
            getActivityController().runAccessCheck();
        }
    }

    @Override
    public void onCheckAccessResult(boolean success) {
        super.onCheckAccessResult(success);

        // Do not repeat an access check that already passed
        if (success && !accessChecked) {
            accessChecked = true;
            jumpToHistory();
        }
    }

    @Override
    public void onCheckMultiClientResult(boolean isAllowed) {
        super.onCheckMultiClientResult(isAllowed);

        if (isAllowed) {
            accessChecked = true;
            jumpToHistory();
        }
    }

    @Override
    public void onRcsServiceCheckResult(boolean isAvailable) {
        super.onRcsServiceCheckResult(isAvailable);

        // An unavailable service also marks access as checked, so it does not block the jump.
        if (!isAvailable) {
            accessChecked = true;
            jumpToHistory();
        }
    }

    @Override
    public void onNetworkCheckResult(boolean isNetworkOk) {
        super.onNetworkCheckResult(isNetworkOk);

        if (isNetworkOk) {
            networkChecked = true;
            jumpToHistory();
        }

        // Kept for isCheckAccessOnResumeEnabled. A failed check leaves networkChecked as it was;
        // that flag starts true.
        networkUnavailable = !isNetworkOk;
    }
}
