/*
 * Converts raw sensor orientation readings into a device rotation of 0, 90, 180 or -90 degrees.
 * When that rotation changes, it stores the new value on the controller and recomputes the
 * transform of the incoming video.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.view.OrientationEventListener;

public final class DeviceRotationListener extends OrientationEventListener {

    final InCallVideoController outer;

    DeviceRotationListener(InCallVideoController outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Readings of 315 to 359, 0 to 44 and the unknown value -1 all stay at 0. For example, a
        // reading of 200 falls in 135 to 224 and gives 180.
        int degrees = 0;
        if (45 <= orientation && 134 >= orientation) {
            degrees = 90;
        } else if (135 <= orientation && 224 >= orientation) {
            degrees = 180;
        } else if (225 <= orientation && 314 >= orientation) {
            degrees = -90;
        }
        // Comparing first means updateRotation, which cancels a toast and may show a new one, runs
        // only when the rotation actually changes and not on every sensor reading.
        if (degrees != InCallVideoController.getDeviceRotation(outer)) {
            InCallVideoController.setDeviceRotation(outer, degrees);
            InCallVideoController.updateRotation(outer);
        }
    }
}
