package com.meldalio.joyn.camera.ui.widget;

final class ResetScaleRunnable implements Runnable {
    final TransformableVideoPreview preview;

    ResetScaleRunnable(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        // Display scale 0. The mask paths are rebuilt before the transform is invalidated.
        this.preview.displayScale = 0.0F;
        TransformableVideoPreview.updateMaskPaths(this.preview, this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        this.preview.invalidateTransform();
    }
}
