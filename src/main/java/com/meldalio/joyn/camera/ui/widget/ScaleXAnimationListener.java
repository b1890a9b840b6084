/*
 * Animation update hook that, when flag is set, sets displayScale to one minus interpolateScale of
 * the preview's scaleX between fromScale and toScale and rebuilds the mask paths. The transform is
 * invalidated on every frame, whether or not flag is set.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ScaleXAnimationListener implements ViewPropertyAnimatorUpdateListener {
    final TransformableVideoPreview preview;
    final boolean flag;
    final float fromScale;
    final float toScale;

    ScaleXAnimationListener(TransformableVideoPreview preview, boolean flag, float fromScale, float toScale) {
        this.preview = preview;
        this.flag = flag;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        if(this.flag) {
            this.preview.displayScale = 1.0F - TransformableVideoPreview.interpolateScale(this.preview.getScaleX(), this.fromScale, this.toScale);
            TransformableVideoPreview.updateMaskPaths(this.preview, this.preview.getMeasuredWidth(), this.preview.getMeasuredHeight());
        }

        this.preview.invalidateTransform();
    }
}
