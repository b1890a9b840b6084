/*
 * One-shot listener on the incoming video preview's texture. On the first frame update it detaches
 * itself, reveals the incoming video and, only for an incoming call, shrinks the outgoing preview
 * into a corner.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.SimpleTextureListener;

final class IncomingPreviewReadyListener extends SimpleTextureListener {
    final IpCallViewController controller;

    IncomingPreviewReadyListener(IpCallViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceTextureUpdated2(SurfaceTexture surface) {
        // Removing the listener first means later frame updates leave it alone, so the reveal and
        // the corner collapse happen once.
        controller.incomingVideoPreview.removeListener(this);

        controller.showIncomingVideo();

        if (controller.state == IpCallViewController.CallState.STATE_INCOMING) {
            controller.outgoingVideoPreview.collapseToCorner();
        }
    }
}
