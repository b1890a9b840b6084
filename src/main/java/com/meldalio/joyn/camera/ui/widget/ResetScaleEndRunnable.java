package com.meldalio.joyn.camera.ui.widget;

final class ResetScaleEndRunnable implements Runnable {
    final TransformableVideoPreview owner;
    ResetScaleEndRunnable(TransformableVideoPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Display scale 0. The mask paths are rebuilt before the transform is invalidated.
        this.owner.displayScale = 0.0F;
        TransformableVideoPreview.updateMaskPaths(this.owner, this.owner.getMeasuredWidth(), this.owner.getMeasuredHeight());
        this.owner.invalidateTransform();
    }
}
