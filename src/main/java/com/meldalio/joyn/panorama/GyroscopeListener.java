/*
 * Integrates gyroscope angular velocity into a running rotation matrix and reports how far the
 * device has turned, in degrees, through GyroscopeCallback. Each event after the first turns rate
 * and elapsed time into a quaternion, multiplies its matrix onto the accumulated matrix and
 * measures the angle change since the previous event. Changes are remapped for display rotation
 * and summed until one axis passes the threshold, then reported and cleared. start() resets all of
 * this state before the sensor is registered.
 */
package com.meldalio.joyn.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;

import com.meldalio.joyn.RcsApplication;

/**
 * Acquires information from gyroscope sensor. Then it calculates rotation angles of that sensor.
 * Finely it notifies appropriate callback regarding new rotation angle.
 */

public final class GyroscopeListener extends BaseSensorListener {

    static int[] sensorTypes;

    static {
        sensorTypes = new int[] { Sensor.TYPE_GYROSCOPE };
    }

    /**
     * Rotation vector.
     */
    private float[] rotationVector;

    /**
     * Minimum accumulated angle change before the callback is notified.
     */
    private float threshold;

    /**
     * Stores current timestamp for gyroscope.
     */
    private long lastTimestamp;

    /**
     * Stores accumulated rotation.
     */
    private float[] accumulatedMatrix;

    /**
     * Stores last rotation.
     */
    private float[] lastMatrix;

    /**
     * Represents rotation angle on x axis.
     */
    private float accumulatedX;

    /**
     * Represents rotation angle on y axis.
     */
    private float accumulatedY;

    /**
     * Represents rotation angle on z axis.
     */
    private float accumulatedZ;

    /**
     * Constructor.
     *
     * @param callback     the appropriate callback.
     * @param samplingDelay sampling delay accordingly to sensor's type: game...
     */
    public GyroscopeListener(@NonNull GyroscopeCallback callback, int samplingDelay, boolean minimumEpsilon) {
        super(callback, samplingDelay);

        // With minimumEpsilon the summed change must exceed 0.1 degrees on some axis before a
        // notification; with 0 any event whose change is nonzero on some axis notifies, because
        // the test is strict.
        this.threshold = minimumEpsilon ? 0.1f : 0f;
        this.resetState();
    }

    private void resetState() {
        this.resetAngles();
        this.lastTimestamp = 0L;
        this.rotationVector = new float[4];
        this.accumulatedMatrix = identityMatrix();
        this.lastMatrix = identityMatrix();
    }

    private void resetAngles() {
        accumulatedX = 0f;
        accumulatedY = 0f;
        accumulatedZ = 0f;
    }

    private static float[] identityMatrix() {
        return new float[]{
                1f, 0f, 0f,
                0f, 1f, 0f,
                0f, 0f, 1f
        };
    }

    @Override
    protected final int[] getSensorTypes() {
        return sensorTypes;
    }

    @Override
    public final void start() {
        // Without this reset, a timestamp left from an earlier session would give the first new
        // event a very large dT and a jump in the reported angles.
        this.resetState();
        super.start();
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }

        // The first event after a reset has no earlier time to measure against, so it only stores
        // its timestamp below.
        if (this.lastTimestamp != 0) {
            final float NS2S = 1.0f / 1000000000.0f;
            // Sensor timestamps are in nanoseconds, so two events 20,000,000 ns apart give dT =
            // 0.02 s.
            final double dT = (event.timestamp - lastTimestamp) * NS2S;
            final double axisX = event.values[0];
            final double axisY = event.values[1];
            final double axisZ = event.values[2];

            final double omegaMagnitude = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
            final double EPSILON = 0.005F;

            // normalize rotation vector
            double omegaXCopy = axisX;
            double omegaYCopy = axisY;
            double omegaZCopy = axisZ;

            // Below 0.005 rad/s the axis is left unnormalized; theta is then tiny, so the
            // quaternion stays close to identity.
            if (omegaMagnitude > EPSILON) {
                omegaXCopy /= omegaMagnitude;
                omegaYCopy /= omegaMagnitude;
                omegaZCopy /= omegaMagnitude;
            }

            // The angle turned is rate times time: 1 rad/s for 0.02 s gives theta/2 = 0.01, sin
            // about 0.0099998 and cos about 0.99995, which become the x, y, z and w parts of the
            // unit quaternion below.
            double thetaOverTwo = omegaMagnitude * dT / 2.0f;
            double sinThetaOverTwo = Math.sin(thetaOverTwo);

            double cosThetaOverTwo = Math.cos(thetaOverTwo);

            this.rotationVector[0] = (float) (sinThetaOverTwo * omegaXCopy);
            this.rotationVector[1] = (float) (sinThetaOverTwo * omegaYCopy);
            this.rotationVector[2] = (float) (sinThetaOverTwo * omegaZCopy);
            this.rotationVector[3] = (float) cosThetaOverTwo;

            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, this.rotationVector);

            // multiply accumulated matrix
            float[] tmpMatrix = this.accumulatedMatrix;
            // Row-major 3x3 product of the accumulated matrix times the new step matrix; the order
            // of the factors matters and must stay as written.
            this.accumulatedMatrix = new float[]{
                    tmpMatrix[0] * rotationMatrix[0] + tmpMatrix[1] * rotationMatrix[3] + tmpMatrix[2] * rotationMatrix[6],
                    tmpMatrix[0] * rotationMatrix[1] + tmpMatrix[1] * rotationMatrix[4] + tmpMatrix[2] * rotationMatrix[7],
                    tmpMatrix[0] * rotationMatrix[2] + tmpMatrix[1] * rotationMatrix[5] + tmpMatrix[2] * rotationMatrix[8],
                    tmpMatrix[3] * rotationMatrix[0] + tmpMatrix[4] * rotationMatrix[3] + tmpMatrix[5] * rotationMatrix[6],
                    tmpMatrix[3] * rotationMatrix[1] + tmpMatrix[4] * rotationMatrix[4] + tmpMatrix[5] * rotationMatrix[7],
                    tmpMatrix[3] * rotationMatrix[2] + tmpMatrix[4] * rotationMatrix[5] + tmpMatrix[5] * rotationMatrix[8],
                    tmpMatrix[6] * rotationMatrix[0] + tmpMatrix[7] * rotationMatrix[3] + tmpMatrix[8] * rotationMatrix[6],
                    tmpMatrix[6] * rotationMatrix[1] + tmpMatrix[7] * rotationMatrix[4] + tmpMatrix[8] * rotationMatrix[7],
                    tmpMatrix[6] * rotationMatrix[2] + tmpMatrix[7] * rotationMatrix[5] + tmpMatrix[8] * rotationMatrix[8]
            };

            float[] angleChange = new float[3];
            // Fills the z, x and y angle changes in radians from lastMatrix to the new accumulated
            // matrix, which is why index 1 becomes x and index 0 becomes z.
            SensorManager.getAngleChange(angleChange, accumulatedMatrix, lastMatrix);

            double x = Math.toDegrees(angleChange[1]);
            double y = Math.toDegrees(angleChange[2]);
            double z = Math.toDegrees(angleChange[0]);

            y = -y;

            WindowManager windowManager = (WindowManager) RcsApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // At 90 degrees x and y swap, at 270 they swap with both signs flipped, and at 0 or
            // 180 they pass unchanged; z is never remapped.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    final double oldX = x;
                    x = y;
                    y = oldX;
                    break;
                case Surface.ROTATION_270:
                    final double oldY = y;
                    y = -x;
                    x = -oldY;
                    break;
                case Surface.ROTATION_0:
                default:
            }

            double[] angles = new double[]{
                    x, y
            };

            // accumulate angles
            x = angles[0] + this.accumulatedX;
            y = angles[1] + this.accumulatedY;
            z = this.accumulatedZ + z;

            // check the Epsilon
            boolean isInEpsilon = Math.abs(x) > this.threshold || Math.abs(y) > this.threshold || Math.abs(z) > this.threshold;

            // With threshold 0.1 and x changes of 0.04 per event, the sums run 0.04, 0.08, 0.12,
            // so only the third event notifies, passing 0.12 after the sums are cleared.
            if (isInEpsilon) {
                this.resetAngles();
                ((GyroscopeCallback) this.callback).onRotationChanged((float) x, (float) y, (float) z);
            } else {
                this.accumulatedX += angles[0];
                this.accumulatedY += angles[1];
                // z already holds the accumulated value
                this.accumulatedZ = (float) z;
            }

            // Copied so the next getAngleChange measures from this event's orientation rather than
            // from the start.
            this.lastMatrix = this.accumulatedMatrix.clone();
        }
        this.lastTimestamp = event.timestamp;
    }

    public interface GyroscopeCallback extends SensorUnavailableCallback {
        void onRotationChanged(float x, float y, float z);
    }
}
