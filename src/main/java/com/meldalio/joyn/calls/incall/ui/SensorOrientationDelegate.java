/*
 * Adds device rotation to the fixed orientation: DeviceOrientationListener stores the quadrant the
 * device is held in, and updateRotation picks a rotation for that quadrant and camera, with cases
 * for two DeviceQuirks devices. Sensor updates arrive only between startListening and
 * stopListening, and each one recomputes and dispatches through the base class.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.view.OrientationEventListener;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.Orientation;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.camera.DeviceQuirks;

/**
 * uses the sensors to calculate the optimal rotation for the preview.
 *
 */
public final class SensorOrientationDelegate extends OrientationDelegate {

    /**
     * Last accepted sensor angle; a new angle must differ from it by more than MIN_ROTATION_DELTA
     * before the quadrant is recomputed.
     */
    int lastOrientationDegrees;
    /**
     * Quadrant set by the listener: 1 for 45 to 134 degrees, 2 for 135 to 224, 3 for 225 to 314,
     * and 0 for every other reading.
     */
    int rotationQuadrant = 0;

    /**
     * minimum change in degrees to deliver an update
     */
    static int MIN_ROTATION_DELTA = 15;


    private OrientationEventListener orientationListener;

    public SensorOrientationDelegate() {
        orientationListener = new DeviceOrientationListener(this,
                RcsApplication.getInstance().getApplicationContext());
    }

    @Override
    public final void startListening() {
        orientationListener.enable();
    }

    @Override
    public final void stopListening() {
        // Turns off the sensor before the base class clears the listeners.
        orientationListener.disable();
        super.stopListening();
    }

    @Override
    protected final void updateRotation() {

        Orientation rotation = Orientation.ROTATE_90_CW;
        // Example: quadrant 2 with the front camera gives 90 clockwise, the opposite of quadrant
        // 0. Normally quadrant 3 gives no rotation and quadrant 1 gives 180 degrees, and the two
        // DeviceQuirks checks swap those for their camera.
        switch (rotationQuadrant) {
            case 0:
                rotation = cameraId == CameraProvider.CameraFacing.FRONT.getCameraId()
                        || DeviceQuirks.isLgeBullhead() ?
                                Orientation.ROTATE_90_CCW : Orientation.ROTATE_90_CW;
                break;
            case 2:
                rotation = cameraId == CameraProvider.CameraFacing.FRONT.getCameraId()
                        || DeviceQuirks.isLgeBullhead() ? Orientation.ROTATE_90_CW :
                                                          Orientation.ROTATE_90_CCW;
                break;
            case 3:
                rotation = cameraId == CameraProvider.CameraFacing.FRONT.getCameraId() ?
                        DeviceQuirks.isHuaweiAngler() ? Orientation.ROTATE_180 :
                                Orientation.NONE
                        : DeviceQuirks.isLgeBullhead() ? Orientation.ROTATE_180 :
                                Orientation.NONE;
                break;
            default:
                rotation = cameraId == CameraProvider.CameraFacing.FRONT.getCameraId() ?
                        DeviceQuirks.isHuaweiAngler() ? Orientation.NONE :
                                Orientation.ROTATE_180
                        : DeviceQuirks.isLgeBullhead() ? Orientation.NONE :
                                Orientation.ROTATE_180;
        }
        Orientation newOrientation = horizontalFlip ? rotation.addHorizontalFlip() :
                rotation.removeHorizontalFlip();
        videoOrientation.setOrientation(newOrientation);
    }

}
