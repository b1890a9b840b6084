/*
 * Animation update hook that, when flag is set, sets displayScale to one minus interpolateScale of
 * the preview's scaleY between value and 0.5 and rebuilds the mask paths. The transform is
 * invalidated on every frame regardless of flag.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ScaleYHalfAnimationListener implements ViewPropertyAnimatorUpdateListener {
    final TransformableVideoPreview owner;
    final boolean flag;
    final float value;

    ScaleYHalfAnimationListener(TransformableVideoPreview owner, boolean flag, float value) {
        this.owner = owner;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        if(this.flag) {
            this.owner.displayScale = 1.0F - TransformableVideoPreview.interpolateScale(this.owner.getScaleY(), this.value, 0.5F);
            TransformableVideoPreview.updateMaskPaths(this.owner, this.owner.getMeasuredWidth(), this.owner.getMeasuredHeight());
        }

        this.owner.invalidateTransform();
    }
}
