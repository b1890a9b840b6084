package com.meldalio.joyn.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meldalio.joyn.RcsApplication;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Base class for our sensors. Should be extended by the particular sensor class.
 */

public abstract class BaseSensorListener implements SensorEventListener {

    /**
     * Instance of {@link SensorManager} appropriate for use by extended classes.
     */
    protected SensorManager sensorManager;

    /**
     * List of {@link Sensor}.
     */
    protected final ArrayList<Sensor> sensors;

    /**
     * Appropriate callback for sensors that support callback.
     */
    protected SensorUnavailableCallback callback;

    /**
     * Sampling period which determines sensors will be used type of period.
     */
    protected int samplingPeriod;

    /**
     * Constructor.
     *
     * @param callback       instance of {@link SensorUnavailableCallback}.
     * @param samplingPeriod sampling period which determines sensors will be used type of period.
     */
    public BaseSensorListener(SensorUnavailableCallback callback, int samplingPeriod) {
        this.callback = callback;
        this.samplingPeriod = samplingPeriod;

        this.sensors = new ArrayList<>();
        // The manager must be set before collectSensors. That method calls the subclass
        // getSensorTypes during construction, so getSensorTypes must not rely on subclass instance
        // fields, which are not yet initialized.
        this.sensorManager = (SensorManager) RcsApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        this.collectSensors(callback);
    }

    /**
     * Collect particular sensor for specified types and check their availability.
     *
     * @param callback instance of {@link SensorUnavailableCallback}.
     */
    private void collectSensors(SensorUnavailableCallback callback) {
        // All or nothing. If any required type is missing, the callback hears about that type once
        // and the list is emptied, so start and stop then do nothing.
        for (int type : getSensorTypes()) {
            Sensor sensor = this.sensorManager.getDefaultSensor(type);

            if (sensor == null) {
                Timber.w("Sensor with type " + type + " is unavailable!");

                // fromSensorType returns null for a type it does not map.
                callback.onSensorUnavailable(PanoramaSensors.SensorType.fromSensorType(type));
                this.sensors.clear();
                return;
            }
            this.sensors.add(sensor);
        }
    }

    /**
     * Return an array of sensor types.
     *
     * @return array with sensor types.
     */
    protected abstract int[] getSensorTypes();

    /**
     * Start work of {@link BaseSensorListener}.
     */
    public void start() {
        for (Sensor sensor : this.sensors) {
            this.sensorManager.registerListener(this, sensor, this.samplingPeriod);
        }
    }

    /**
     * Stop work of {@link BaseSensorListener}.
     */
    public final void stop() {
        // Unregisters only the sensors collected at construction.
        for (Sensor sensor : this.sensors) {
            this.sensorManager.unregisterListener(this, sensor);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    /**
     * Callback which notifies user regarding absence of required for listener sensors.
     */
    public interface SensorUnavailableCallback {
        void onSensorUnavailable(PanoramaSensors.SensorType type);
    }
}
