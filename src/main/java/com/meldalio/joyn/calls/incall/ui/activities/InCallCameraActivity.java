/*
 * Camera screen used during a phone call. It reuses the CameraActivity capture flow but sends
 * captured media to InCallCameraPreviewActivity, and it swaps the toolbar for a custom bar with a
 * back button, a hang-up button and a call duration chronometer. One receiver instance listens
 * both for system phone-state broadcasts and for the local "PHONE_STATE_ON_HOLD" action. It is
 * registered in onCreate and removed from both sources in onDestroy. On resume and on destroy the
 * activity posts an ActivityLaunchParams carrying itself to the default EventBus, with a different
 * second argument in each case.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.joyn.camera.ui.activities.CameraActivity;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

public class InCallCameraActivity extends CameraActivity implements View.OnClickListener, InCallCallback {
    /**
     * Left package-visible so the RcsApplication component can fill it in onCreate. onResume reads
     * it, which relies on injection having already run.
     */
    CallStateController callStateController;

    /**
     * Built in the constructor, so the same instance exists for registration in onCreate and for
     * removal in onDestroy.
     */
    private BroadcastReceiver phoneStateReceiver;
    private Chronometer callDurationView;

    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, InCallCameraActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes activities above it,
        // instead of stacking a second camera screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public InCallCameraActivity() {
        super();
        phoneStateReceiver = new InCallCameraReceiver(this);
    }

    @Override
    protected final void startPreview(final Uri uri, final int exifOrientation, final boolean isVideo, final boolean observedChanges) {
        // Request code 1 tags the preview result. The observedChanges flag is not passed on to the
        // preview.
        startActivityForResult(InCallCameraPreviewActivity.createIntent(this, uri, exifOrientation, isVideo), 1);
    }

    @Override
    protected boolean isTranslucentToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The view id decides the action. Ids other than the two action bar buttons are ignored.
        if (v.getId() == R.id.camera_ab_hangup) {
            CallHelper.endCall(this);
        } else if (v.getId() == R.id.camera_ab_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, and before any injected field such as
        // callStateController is used.
        RcsApplication.getRcsComponent().inject(this);
        View actionBar = View.inflate(this, R.layout.camera_action_bar, null);
        getToolbarView().setCustomView(actionBar);
        // requireNonNull throws if the theme gives no support action bar, so the custom bar is
        // never silently missing.
        Objects.requireNonNull(getSupportActionBar()).show();
        callDurationView = actionBar.findViewById(R.id.camera_ab_call_duration);
        ImageButton backBtn = actionBar.findViewById(R.id.camera_ab_back);
        backBtn.setOnClickListener(this);
        ImageButton hangupBtn = actionBar.findViewById(R.id.camera_ab_hangup);
        hangupBtn.setOnClickListener(this);
        // When CallHelper reports that the call cannot be ended, the hang-up button is removed
        // with GONE, so it takes no space in the bar.
        if (!CallHelper.canEndCall(this)) {
            ViewUtils.setVisibilityIfChanged(hangupBtn, View.GONE);
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(phoneStateReceiver, filter);
        IntentFilter internalFilter = new IntentFilter("PHONE_STATE_ON_HOLD");
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneStateReceiver, internalFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneStateReceiver);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is caught and only logged, so the rest of teardown still runs.
        try {
            this.unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            Timber.e("Receiver not registered");
        }

        // The event is posted before super.onDestroy, while the activity is still a valid
        // reference.
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chronometer measures from a base on the SystemClock.elapsedRealtime clock. The base is
        // reloaded from the controller on every resume, so the shown duration follows the
        // controller rather than the time spent on this screen.
        callDurationView.setBase(callStateController.getEndDelay());
        callDurationView.start();
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
    }

    @Override
    protected void setUpNavigationBarDisplayOptions() {
        // Only the custom view is shown, without title or home. Zero insets let the custom bar
        // span the full toolbar width.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getToolbarView().setContentInsetsAbsolute(0, 0);
    }
}
