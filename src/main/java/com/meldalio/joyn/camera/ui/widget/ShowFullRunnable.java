package com.meldalio.joyn.camera.ui.widget;

final class ShowFullRunnable implements Runnable {
    final TransformableVideoPreview preview;

    ShowFullRunnable(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        // Sets display scale 1, then rebuilds the mask paths before invalidating the transform,
        // which depends on it.
        this.preview.displayScale = 1.0F;
        TransformableVideoPreview.updateMaskPaths(this.preview, this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        this.preview.invalidateTransform();
    }
}
