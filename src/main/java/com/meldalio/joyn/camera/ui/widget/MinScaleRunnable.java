package com.meldalio.joyn.camera.ui.widget;

final class MinScaleRunnable implements Runnable {
    final TransformableVideoPreview preview;
    MinScaleRunnable(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        // Sets a small nonzero display scale. The mask paths are rebuilt before the transform is
        // invalidated.
        this.preview.displayScale = 0.05F;
        TransformableVideoPreview.updateMaskPaths(this.preview, this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        this.preview.invalidateTransform();
    }
}
