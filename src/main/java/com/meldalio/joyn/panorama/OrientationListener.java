/*
 * Combines the latest accelerometer and magnetic-field readings into a rotation matrix and reports
 * device pitch in degrees through OrientationCallback. An event from either sensor updates its own
 * stored vector, then the matrix and angles are recomputed from both.
 */
package com.meldalio.joyn.panorama;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;

/**
 * Acquires information from accelerometer and magnetic field sensors. Then it notifies appropriate callback about changing of device orientation.
 */

public final class OrientationListener extends BaseSensorListener {

    static int[] sensorTypes;

    static {
        sensorTypes = new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
    }

    /**
     * Stores gravity values.
     */
    private float[] gravityValues;

    /**
     * Stores magnetic values.
     */
    private float[] magneticValues;

    /**
     * Stores current angles for orientation.
     */
    private float[] orientationAngles;

    /**
     * Stores current rotation matrix.
     */
    private float[] rotationMatrix;

    /**
     * Constructor.
     *
     * @param callback instance of {@link com.meldalio.joyn.panorama.OrientationListener.OrientationCallback}.
     */
    public OrientationListener(@NonNull OrientationCallback callback, int samplingDelay) {
        // The arrays are allocated after super() returns; events can only arrive once start()
        // registers the sensors, so they exist by then.
        super(callback, samplingDelay);

        this.magneticValues = new float[3];
        this.gravityValues = new float[3];
        this.orientationAngles = new float[3];
        this.rotationMatrix = new float[9];
    }

    @Override
    protected final int[] getSensorTypes() {
        return sensorTypes;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, this.gravityValues, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, this.magneticValues, 0, 3);
                break;
            default:
        }

        // getRotationMatrix returns false when it cannot derive a matrix, such as in free fall or
        // while the gravity vector is still all zeros before the first accelerometer event; no
        // notification is sent then.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, magneticValues)) {
            return;
        }

        // Fills azimuth, pitch and roll at indices 0, 1 and 2.
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // Units are radians (-PI, PI).
        float orientationPitch = (float) Math.toDegrees(orientationAngles[1]);
        float orientationRoll = (float) Math.toDegrees(orientationAngles[2]);
        float orientationAzimuth = (float) Math.toDegrees(orientationAngles[0]);

        ((OrientationCallback) this.callback).onOrientationChanged(orientationPitch);
    }

    /**
     * Only pitch reaches this callback, once for each event from either sensor that yields a
     * matrix.
     */
    public interface OrientationCallback extends SensorUnavailableCallback {
        void onOrientationChanged(float orientationPitch);
    }
}
