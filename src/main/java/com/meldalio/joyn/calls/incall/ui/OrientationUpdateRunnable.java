/*
 * A task posted to the incoming preview that recomputes the incoming video transform from the
 * controller's current state.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

final class OrientationUpdateRunnable implements Runnable {

    final IncomingPropertiesListener outer;
    final VideoOrientation orientation;
    final boolean swapped;

    OrientationUpdateRunnable(IncomingPropertiesListener outer, VideoOrientation orientation, boolean swapped) {
        this.outer = outer;
        this.orientation = orientation;
        this.swapped = swapped;
    }

    @Override
    public void run() {
        // The controller is reached through the listener's outer field, and updateRotation reads
        // the orientation and swap flag stored there.
        InCallVideoController.updateRotation(outer.outer);
    }
}
