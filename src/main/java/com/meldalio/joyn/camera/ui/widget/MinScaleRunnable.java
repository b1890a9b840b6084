package com.meldalio.joyn.camera.ui.widget;

final class MinScaleRunnable implements Runnable {
    final TransformableVideoPreview preview;
    MinScaleRunnable(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        // Sets a small nonzero display scale. The size is reapplied before the transform is
        // invalidated.
        this.preview.displayScale = 0.05F;
        this.preview.applyVideoSize(this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        this.preview.invalidateTransform();
    }
}
