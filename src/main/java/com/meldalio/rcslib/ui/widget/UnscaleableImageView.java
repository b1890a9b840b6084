/*
 * Places an image view's drawable by hand in setFrame, using the MATRIX scale type. When the
 * device is landscape, or the drawable is smaller than the root view in either dimension, the
 * drawable is scaled uniformly to cover the whole root view and centered, with the overflow
 * cropped. Otherwise the matrix is reset, so the drawable is drawn at its intrinsic size from the
 * top-left corner.
 */
package com.meldalio.rcslib.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.meldalio.rcslib.utils.ViewUtils;

public class UnscaleableImageView extends AppCompatImageView {
    public UnscaleableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX, the image matrix set in setFrame would be ignored.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.setFrame(left, top, right, bottom);
        }
        boolean result = super.setFrame(left, top, right, bottom);
        float viewWidth = (float) getRootView().getWidth();
        float viewHeight = (float) getRootView().getHeight();
        float drawableWidth = (float) drawable.getIntrinsicWidth();
        float drawableHeight = (float) drawable.getIntrinsicHeight();
        if (ViewUtils.isLandscape(getContext()) || drawableHeight < viewHeight || drawableWidth < viewWidth) {
            float scalex = viewWidth / drawableWidth;
            float scaley = viewHeight / drawableHeight;
            boolean isFittingWidth = scalex >= scaley;
            // The larger factor wins, so both sides cover the root: a 1080x1920 root and a
            // 540x1200 drawable give 2 and 1.6, so scale 2 yields a 1080x2400 image that is
            // shifted up by 240.
            float scale = isFittingWidth ? scalex : scaley;
            float widthStretch = scale * drawableWidth;
            float heightStretch = scale * drawableHeight;
            float horizontalPadding = (widthStretch - viewWidth) / 2.0f;
            float verticalPadding = (heightStretch - viewHeight) / 2.0f;
            Matrix matrix = getImageMatrix();
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-horizontalPadding, -verticalPadding);
            setImageMatrix(matrix);
            invalidate();
            return result;
        }
        Matrix matrix2 = getImageMatrix();
        matrix2.reset();
        setImageMatrix(matrix2);
        return result;
    }
}
