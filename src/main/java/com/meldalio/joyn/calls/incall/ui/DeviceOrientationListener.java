package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * {@link OrientationEventListener} that tracks rotation updates from the device and delegates the
 * preview rotation based on an optimal device rotation to its owner
 * {@link SensorOrientationDelegate}
 */
final class DeviceOrientationListener extends OrientationEventListener {

    final SensorOrientationDelegate owner;

    DeviceOrientationListener(SensorOrientationDelegate parent, Context context) {
        super(context);
        owner = parent;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Only a move of more than MIN_ROTATION_DELTA (15°) from the last accepted angle changes
        // the quadrant.
        if (Math.abs(orientation - owner.lastOrientationDegrees)
                > SensorOrientationDelegate.MIN_ROTATION_DELTA) {

            // Quadrant boundaries are at 45, 135, 225 and 315 degrees. For example, 100° gives 1,
            // 200° gives 2, 300° gives 3, and 20° or 330° gives 0.
            owner.rotationQuadrant = (orientation >= 45 && orientation < 315) ?
                    (orientation >= 135 && orientation < 225) ? 2 : (orientation >= 225 &&
                            orientation
                            < 315)
                            ? 3 : 1
                    : 0;
            owner.lastOrientationDegrees = orientation;
        }
        // Runs on every event, even below the threshold; dispatchOrientation drops unchanged
        // states.
        owner.updateRotation();
        owner.dispatchOrientation();
    }
}
