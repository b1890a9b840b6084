/*
 * Animation update hook that, when flag is set, sets displayScale to one minus interpolateScale of
 * the preview's scaleY between value and 1.0 and rebuilds the mask paths. The transform is
 * invalidated on every frame, whether or not flag is set.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ScaleYAnimationListener implements ViewPropertyAnimatorUpdateListener {
    final boolean flag;
    final float value;
    final TransformableVideoPreview preview;


    ScaleYAnimationListener(TransformableVideoPreview preview, boolean flag, float value) {
        this.preview = preview;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        if(flag) {
            preview.displayScale = 1.0F - TransformableVideoPreview.interpolateScale(preview.getScaleY(), value, 1.0F);
            TransformableVideoPreview.updateMaskPaths(preview, preview.getMeasuredWidth(), preview.getMeasuredHeight());
        }

        preview.invalidateTransform();
    }
}
