package com.meldalio.joyn.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Used In {@link RcsAccessChecker}
 * Classes which can be used with RcsAccessChecker should implement this interface
 */

public interface ActivityCallbacks {
    /**
     * Results of the individual checks. RootActivity implements these as empty methods, so a
     * subclass overrides only the ones it needs.
     */
    void onRcsServiceCheckResult(boolean isOk);

    void onNetworkCheckResult(boolean isOk);

    void onCheckAccessResult(boolean isOk);

    void onCheckMultiClientResult(boolean isOk);

    void onCreateRestoreInstanceState(Bundle savedInstanceState);

    /**
     * Lets the checker reach the activity without depending on a concrete activity class.
     */
    Activity getActivity();

    boolean isAutoActivationEnabled();

    Intent getIntent();

    void setIntent(Intent intent);

    /**
     * Override to disable the check access on onResume.
     * Return false if the access should not be checked when the activity is resumed.
     */
    boolean isCheckAccessOnResumeEnabled(Intent intent);

    boolean isVisibleAndActive();
}
