/*
 * Extends the pre-call screen so that a sustained near reading from the proximity sensor starts
 * the call. A reading under the sensor's maximum range sets proximityNear and posts a
 * SensorTriggerRunnable 1500 ms ahead. A far reading, pause, back press or destroy removes the
 * queued runnable. Sensor listening is registered in onCreate and onResume and dropped in onPause.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

import timber.log.Timber;

/**
 * Stand-alone pre-call activity that starts the call once the proximity sensor keeps reporting a near value.
 */
public class StandalonePreCallActivity extends PreCallActivity implements SensorEventListener {

    SensorManager sensorManager;
    private Sensor proximitySensor;
    private Handler handler;
    /**
     * SensorTriggerRunnable checks this flag when it fires, so a far reading or a pause within the
     * 1500 ms wait keeps the call from starting.
     */
    boolean proximityNear;

    public static Intent createIntent(Context context, PhoneNumber phoneNumber) {
        return PreCallActivity.createIntent(context, phoneNumber).setClass(context, StandalonePreCallActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        proximityNear = false;
        handler = new Handler(Looper.getMainLooper());
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        if (proximitySensor != null) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
                Timber.d("Sensor listener not registered");
            }
        }
        // Pending triggers are removed so that none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        // Back leaves the screen only while the options panel is disabled. Otherwise the press is
        // consumed without calling super, though the queued trigger has already been dropped.
        if (!preCallOptionsMenuView.isPanelEnabled()) {
            moveTaskToBack(true);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        handler.removeCallbacksAndMessages(null);
        // After resume, the next near reading has to start a fresh 1500 ms wait.
        proximityNear = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // A reading below the sensor's maximum range counts as near. For example, with a range of
        // 5, a value of 0 reads near and a value of 5 reads far.
        if (sensorEvent.values[0] < proximitySensor.getMaximumRange()) {
            proximityNear = true;
            // Each near reading replaces any queued trigger. The call starts only if the sensor still
            // reads near 1500 ms later.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new SensorTriggerRunnable(this, sensorEvent, this), 1500);
        } else {
            proximityNear = false;
            handler.removeCallbacksAndMessages(null);
            Timber.v("Sensor %s broadcast value %s", sensorEvent.sensor, sensorEvent.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Ignored
    }

    @Override
    public void onStartCallClick() {
        // After the base class has handled the start, this screen closes itself. This covers both
        // a button click and the sensor trigger.
        super.onStartCallClick();
        finish();
    }
}
