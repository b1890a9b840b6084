/*
 * Runs the delayed proximity trigger that StandalonePreCallActivity posts. If the activity still
 * reads the sensor as near when it runs, it logs the reading, sends the task to the back, starts
 * the call, stops listening to the sensor and finishes the activity. Otherwise it does nothing.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import timber.log.Timber;

final class SensorTriggerRunnable implements Runnable {

    private final StandalonePreCallActivity activity;

    private final SensorEventListener listener;

    private final SensorEvent event;

    SensorTriggerRunnable(StandalonePreCallActivity activity, SensorEvent sensorEvent, SensorEventListener listener) {
        this.activity = activity;
        this.event = sensorEvent;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (activity.proximityNear) {
            Timber.d("Trigger call due to sensor %s firing value %s", event.sensor, event.values[0]);
            activity.moveTaskToBack(true);
            activity.onStartCallClick();
            activity.sensorManager.unregisterListener(listener);
            activity.finish();
        }
    }
}
