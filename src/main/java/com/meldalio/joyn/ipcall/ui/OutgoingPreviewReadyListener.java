/*
 * One-shot listener on the outgoing camera preview's texture. When the first frame arrives it
 * detaches itself, fades in the action buttons layout through animateAlpha, and makes the call
 * info texts visible.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;
import android.view.View;

import com.meldalio.joyn.camera.SimpleTextureListener;
import com.meldalio.rcslib.utils.ViewUtils;

final class OutgoingPreviewReadyListener extends SimpleTextureListener {

    final IpCallViewController controller;

    OutgoingPreviewReadyListener(IpCallViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceTextureUpdated2(SurfaceTexture surface) {
        // Detaching inside the callback keeps later frames from running the fade-in and the
        // visibility change again.
        controller.outgoingVideoPreview.removeListener(this);

        controller.animateAlpha(controller.ipCallFabsLayout, true);

        ViewUtils.setVisibilityIfChanged(controller.ipCallInfoTextsLayout, View.VISIBLE);
    }
}
