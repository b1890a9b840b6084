/*
 * Recomputes the preview transform as the device turns. It does so only while capture is active
 * and the camera is neither closed nor closing, and first stores the orientation, rounded to a
 * right angle, in deviceOrientation.
 */
package com.meldalio.joyn.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/** Takes care of camera rotation updates on orientation change. */
final class OrientationUpdater extends OrientationEventListener {

    final Camera2Controller owner;

    /* package */ OrientationUpdater(Camera2Controller owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (ORIENTATION_UNKNOWN == orientation || !owner.captureState.isActive()) {
            return;
        }

        if (owner.state.isClosedOrClosing()) {
            return;
        }

        // round orientation to nearest right angle
        owner.deviceOrientation = (Math.round(orientation / 90f) * 90) % 360;

        // Rounding example: 44 gives 0, 45 gives 90, and 350 gives 360, which the modulo turns
        // into 0.
        owner.updateTransform(owner.sessionConfig.previewView.getWidth(), owner.sessionConfig.previewView.getHeight());
    }
}
