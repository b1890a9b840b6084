/*
 * Waits for the first layout that gives the preview a nonzero width, then sizes its three bounds
 * rectangles to the measured view and gives the inner mask paint a radial gradient centred on the
 * view. The listener then unregisters itself, so this setup runs once.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.ViewTreeObserver;

final class ShadowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TransformableVideoPreview preview;

    ShadowLayoutListener(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void onGlobalLayout() {
        // Layout passes with width 0, or any pass after previewBounds is already set, do nothing
        // and leave the listener registered.
        if(this.preview.previewBounds == null && this.preview.getMeasuredWidth() != 0) {
            this.preview.previewBounds = new RectF(0.0F, 0.0F, (float)this.preview.getMeasuredWidth(), (float)this.preview.getMeasuredHeight());
            this.preview.viewBounds = new RectF(0.0F, 0.0F, (float)this.preview.getMeasuredWidth(), (float)this.preview.getMeasuredHeight());
            this.preview.innerBounds = new RectF(0.0F, 0.0F, (float)this.preview.getMeasuredWidth(), (float)this.preview.getMeasuredHeight());
            Paint p = this.preview.innerMaskPaint;
            // The centre and radius use integer halves: a 720 by 1280 view with shadowWidth 24
            // gives centre (360, 640) and radius 384. MIRROR repeats the gradient beyond that
            // radius.
            RadialGradient shader = new RadialGradient((float)(this.preview.getMeasuredWidth() / 2), (float)(this.preview.getMeasuredHeight() / 2), (float)(this.preview.getMeasuredWidth() / 2 + this.preview.shadowWidth), -16777216, 1722460842, Shader.TileMode.MIRROR);
            p.setShader(shader);
            this.preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }
}
