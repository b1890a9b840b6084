package com.meldalio.joyn.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.meldalio.joyn.common.ui.ActivityCallbacks;
import com.meldalio.joyn.common.ui.RcsAccessChecker;

/**
 * Root activity. Delegates its lifecycle to the access checker
 */
public abstract class RootActivity extends AppCompatActivity implements ActivityCallbacks {

    /** Object which contains the logic for performing the access check **/
    protected RcsAccessChecker baseActivityController;

    @Override
    public Activity getActivity() {
        return this;
    }

    /** Returns the Activity controller which contains the logic of basic verifications */
    public RcsAccessChecker getActivityController() {
        return baseActivityController;
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /** Returns whether auto activation is enabled for the activity */
    @Override
    public boolean isAutoActivationEnabled() {
        // Disabled by default. Subclasses override it to enable auto activation.
        return false;
    }

    /** Returns whether the access needs to be checked on resume */
    @Override
    public boolean isCheckAccessOnResumeEnabled(Intent aIntent) {
        return true;
    }

    /** Returns whether the activity is visible and currently active */
    @Override
    public boolean isVisibleAndActive() {
        // Valid only after onCreate, since the controller is created there.
        return baseActivityController.isResumed();
    }

    @Override
    public void onCheckAccessResult(boolean isOk) { }

    @Override
    public void onCheckMultiClientResult(boolean isOk) { }

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);

        // Created after super.onCreate. Every callback that uses the controller fails before this
        // point.
        baseActivityController = new RcsAccessChecker(this);
        baseActivityController.onCreate(savedState);
    }

    @Override
    public void onCreateRestoreInstanceState(Bundle bundle) { }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the framework destroys the activity.
        baseActivityController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The controller sees every key event, but its result is ignored. The return value
        // reflects super only.
        baseActivityController.onKeyDown(keyCode, event);
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkCheckResult(boolean isOk) {}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        baseActivityController.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityController.onPause();
    }

    @Override
    public void onRcsServiceCheckResult(boolean isOk) { }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The controller writes into outState before the framework saves its own state.
        baseActivityController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }
}
