/*
 * Acts as a one-shot listener on the incoming preview: on the first texture update it removes
 * itself and has the controller apply the stored incoming orientation.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.SimpleTextureListener;

final class IncomingSurfaceCallback extends SimpleTextureListener {

    final IpCallVideoController controller;

    IncomingSurfaceCallback(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceTextureUpdated2(SurfaceTexture surface) {
        controller.incomingPreview.removeListener(this);
        controller.updateIncomingOrientation();
    }

}
