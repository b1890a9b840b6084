package com.meldalio.joyn.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.meldalio.joyn.RcsApplication;

/**
 * Holds required sensors for building of panorama picture.
 */

public final class PanoramaSensors {

    /**
     * Used to store all sensor listeners in convenient way.
     */
    private ArrayMap<SensorType, BaseSensorListener> sensorListeners;

    /**
     * Private constructor to avoid constructing of {@link PanoramaSensors}.
     *
     * @param panoramaSensorsBuilder instance of {@link PanoramaSensorsBuilder}.
     */
    private PanoramaSensors(PanoramaSensorsBuilder panoramaSensorsBuilder) {
        // Shares the builder's map instead of copying it. Later with* calls on the builder
        // therefore change this instance's listeners too.
        this.sensorListeners = panoramaSensorsBuilder.sensorListeners;
    }

    /**
     * Builder for {@link PanoramaSensors} objects.
     */
    public final static class PanoramaSensorsBuilder {

        /**
         * Used to store all sensor listeners in convenient way.
         */
        private final ArrayMap<SensorType, BaseSensorListener> sensorListeners;

        /**
         * Sampling period flag which determines sensors will be used type of period.
         */
        private int samplingPeriod;

        /**
         * Constructor.
         */
        public PanoramaSensorsBuilder() {
            // One listener per SensorType. Adding the same type twice replaces the first listener,
            // which this class then never starts or stops.
            this.sensorListeners = new ArrayMap<>();
            // Game delay applies to the gyroscope and orientation listeners alike. Nothing changes
            // it.
            this.samplingPeriod = SensorManager.SENSOR_DELAY_GAME;
        }

        /**
         * Add gyroscope builder object appropriate for specified callback.
         *
         * @param callback instance of {@link com.meldalio.joyn.panorama.GyroscopeListener.GyroscopeCallback}.
         * @return self instance.
         */
        public final PanoramaSensorsBuilder withGyroscope(@NonNull GyroscopeListener.GyroscopeCallback callback, boolean minimumEpsilon) {
            // The listener collects its sensors right away, so the callback may get
            // onSensorUnavailable during this call, before build.
            this.sensorListeners.put(SensorType.GYROSCOPE_SENSOR, new GyroscopeListener(callback, this.samplingPeriod, minimumEpsilon));
            return this;
        }

        /**
         * Add orientation builder object appropriate for specified callback.
         *
         * @param callback instance of {@link com.meldalio.joyn.panorama.OrientationListener.OrientationCallback}.
         * @return self instance.
         */
        public final PanoramaSensorsBuilder withOrientation(@NonNull OrientationListener.OrientationCallback callback) {
            this.sensorListeners.put(SensorType.ORIENTATION_SENSOR, new OrientationListener(callback, this.samplingPeriod));
            return this;
        }

        /**
         * Finally creates only required for panorama sensors.
         *
         * @return new {@link PanoramaSensors} object.
         */
        public final PanoramaSensors build() {
            return new PanoramaSensors(this);
        }
    }

    /**
     * Supported sensor types for this feature.
     */
    public enum SensorType {
        GYROSCOPE_SENSOR,
        ANDROID_ROTATION_SENSOR,
        ORIENTATION_SENSOR;

        /**
         * Gets name of sensor manager for appropriate {@link SensorType}.
         *
         * @return sensor's name by specified sensor type.
         */
        @NonNull
        public final String getDisplayName() {
            // Every constant needs a case here. One without a case reaches default and throws.
            switch (this) {
                case GYROSCOPE_SENSOR:
                    return "Gyroscope";
                case ORIENTATION_SENSOR:
                    return "Orientation";
                case ANDROID_ROTATION_SENSOR:
                    return "Android Rotation";
                default:
                    throw new RuntimeException("There is no sensor manager for specified sensor type!");
            }
        }

        /**
         * Accelerometer and magnetic field both map to ORIENTATION_SENSOR, since
         * OrientationListener needs both. Any other type gives null.
         */
        public static SensorType fromSensorType(int type) {
            switch (type) {
                case Sensor.TYPE_GYROSCOPE:
                    return GYROSCOPE_SENSOR;
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    return ANDROID_ROTATION_SENSOR;
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_MAGNETIC_FIELD:
                    return ORIENTATION_SENSOR;
                default:
                    return null;
            }
        }
    }

    /**
     * Check whether specified sensors are available.
     *
     * @param sensorType specified sensors type.
     * @return true if specified sensors can be used, otherwise false.
     */
    public static boolean isAvailable(SensorType sensorType) {
        // Uses the same static type lists the listeners collect, so the result matches what a
        // listener would find. A null manager counts as unavailable.
        SensorManager sensorManager = (SensorManager) RcsApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);

        int[] types;
        switch (sensorType) {
            case GYROSCOPE_SENSOR:
                types = GyroscopeListener.sensorTypes;
                break;
            case ORIENTATION_SENSOR:
                types = OrientationListener.sensorTypes;
                break;
            case ANDROID_ROTATION_SENSOR:
                types = AndroidRotationListener.sensorTypes;
                break;
            default:
                throw new RuntimeException("There is no required sensor's list for specified sensor type!");
        }

        // Every listed type must be present. For ORIENTATION_SENSOR that means both accelerometer
        // and magnetic field.
        for (int type : types) {
            Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(type) : null;
            if (sensor == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts all sensor listeners.
     */
    public final void start() {
        // A listener whose sensors were missing has an empty list, so starting it registers
        // nothing.
        for (BaseSensorListener sensorListener : this.sensorListeners.values()) {
            sensorListener.start();
        }
    }

    /**
     * Starts sensor by the specified type if any.
     *
     * @param sensorType The specified sensors type.
     */
    public final void startSensor(SensorType sensorType) {
        // A type never added gives null and is ignored.
        BaseSensorListener listener = this.sensorListeners.get(sensorType);
        if (listener != null) {
            listener.start();
        }
    }

    /**
     * Stops all sensor listeners.
     */
    public final void stop() {
        for (BaseSensorListener sensorListener : this.sensorListeners.values()) {
            sensorListener.stop();
        }
    }

    /**
     * Stops sensor by the specified type if any.
     *
     * @param sensorType The specified sensors type.
     */
    public final void stopSensor(SensorType sensorType) {
        // A type never added gives null and is ignored.
        BaseSensorListener listener = this.sensorListeners.get(sensorType);
        if (listener != null) {
            listener.stop();
        }
    }
}
