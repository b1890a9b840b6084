/*
 * On each animation frame, maps the view's horizontal scale to a display scale and rebuilds the
 * mask paths before invalidating. For example, collapsedScale 0.25 and scaleX 0.625 give (1 -
 * 0.625) / (1 - 0.25) = 0.5.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ScaleAnimationListener implements ViewPropertyAnimatorUpdateListener {
    final TransformableVideoPreview preview;

    ScaleAnimationListener(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        this.preview.displayScale = (1.0F - view.getScaleX()) / (1.0F - this.preview.collapsedScale);
        TransformableVideoPreview.updateMaskPaths(this.preview, this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        this.preview.invalidateTransform();
    }
}
