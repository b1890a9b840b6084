/*
 * Animation update hook that, when flag is set, sets displayScale to one minus interpolateScale of
 * the preview's scaleY between f and 0.5 and rebuilds the mask paths. The transform is invalidated
 * on every frame either way.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ScaleYFadeListener implements ViewPropertyAnimatorUpdateListener {
    final TransformableVideoPreview preview;
    final boolean flag;
    final float f;

    ScaleYFadeListener(TransformableVideoPreview preview, boolean flag, float f) {
        this.preview = preview;
        this.flag = flag;
        this.f = f;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        if(flag) {
             preview.displayScale = 1.0F - TransformableVideoPreview.interpolateScale(preview.getScaleY(), f, 0.5F);
            TransformableVideoPreview.updateMaskPaths(preview, preview.getMeasuredWidth(), preview.getMeasuredHeight());
        }

        preview.invalidateTransform();
    }
}
