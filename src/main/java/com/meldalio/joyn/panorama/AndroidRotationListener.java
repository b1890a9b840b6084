package com.meldalio.joyn.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.meldalio.joyn.RcsApplication;

/**
 * Provides builtin android type for sensors which depends on callback.
 */
public final class AndroidRotationListener extends BaseSensorListener {

    /**
     * Package-visible so PanoramaSensors.isAvailable can check the same type list without creating
     * a listener.
     */
    static int[] sensorTypes;

    static {
        sensorTypes = new int[] { Sensor.TYPE_GAME_ROTATION_VECTOR };
    }

    /**
     * Represents current state of display rotation.
     * If true then calculation of angle will be according to current display rotation.
     */
    private boolean useDisplayRotation;

    /**
     * Constructor.
     */
    protected AndroidRotationListener() {
        // Always samples at the fastest rate, whatever period the builder uses. A missing sensor
        // is only logged by collectSensors: no one is told of it.
        super(type -> { }, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected final int[] getSensorTypes() {
        return sensorTypes;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            return;
        }

        // With 16 entries both matrices are 4x4. remapCoordinateSystem needs its input and output
        // arrays to be the same size.
        float[] rotationMatrix = new float[16];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

        // By default the device Z axis maps onto world Y, the usual mapping when the device is
        // held upright.
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Z;

        if (this.useDisplayRotation) {
            WindowManager windowManager = (WindowManager) RcsApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();

            // Each case turns the remap by the display rotation so the angles follow the screen.
            // ROTATION_0 keeps the default.
            switch (rotation) {
                case Surface.ROTATION_90:
                    axisX = SensorManager.AXIS_Z;
                    axisY = SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    axisX = SensorManager.AXIS_MINUS_X;
                    axisY = SensorManager.AXIS_MINUS_Z;
                    break;
                case Surface.ROTATION_270:
                    axisX = SensorManager.AXIS_MINUS_Z;
                    axisY = SensorManager.AXIS_X;
                    break;
                case Surface.ROTATION_0:
                default:
                    // do nothing
            }
        }

        float[] adjustedRotationMatrix = new float[16];
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, adjustedRotationMatrix);

        // Express the updated rotation matrix as three orientation angles.
        float[] orientationAngles = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientationAngles);

        // getOrientation gives radians in the order azimuth, pitch, roll at indices 0, 1, 2.
        float pitch = (float) Math.toDegrees(orientationAngles[1]);
        float roll = (float) Math.toDegrees(orientationAngles[2]);
        float azimuth = (float) Math.toDegrees(orientationAngles[0]);
    }
}
