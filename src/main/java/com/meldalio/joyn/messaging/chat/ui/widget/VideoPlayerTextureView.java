package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoPlayerTextureView extends TextureView {

    /**
     * -1 means no mode is set, so onLayout applies no transform. Modes 1 and 0 are handled.
     */
    private int scaleMode = -1;

    private Matrix matrix;

    private int videoWidth;

    private int videoHeight;

    public VideoPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    /**
     * Calls the detach handling of the texture view directly.
     */
    public final void detachFromWindow() {
        // Runs TextureView's own detach handling, bypassing the override below, so no GONE
        // visibility change is sent.
        super.onDetachedFromWindow();
    }

    public final void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public final void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Method to change scale matrix for the texture view to scale and set proper scale type.
     */
    public final void updateTransform() {
        matrix.reset();
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        float scaleX = getScaleX() * measuredWidth;
        float scaleY = getScaleY() * measuredHeight;
        float cx = measuredWidth / 2.0f;
        float cy = measuredHeight / 2.0f;
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        float maxWidth = getScaleX() * measuredWidth;
        float maxHeight = getScaleY() * measuredHeight;
        float actualWidth = videoWidth;
        float actualHeight = videoHeight;
        // Needs a nonzero video and view size. For a 1080x1920 view and 1920x1080 video,
        // destHeight = 607.5. Mode 1 gives maxWidth 3413.3 (dx 3.16, dy 1), and mode 0 gives dx 1,
        // dy 0.316.
        float destHeight = actualHeight * (maxWidth / actualWidth);
        // mode 1: the width-fitted height is smaller than the view; mode 0: it is larger
        if ((scaleMode == 1 && destHeight < maxHeight) || (scaleMode == 0 && destHeight > maxHeight)) {
            // fit to the view height instead
            maxWidth = actualWidth * (maxHeight / actualHeight);
        } else {
            maxHeight = destHeight;
        }
        // scale x and y relative to the current view size
        float dx = maxWidth / scaleX;
        float dy = maxHeight / scaleY;
        matrix.postScale(dx, dy, cx, cy);
        setTransform(matrix);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach are also reported as visibility changes.
        onVisibilityChanged(this, VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onVisibilityChanged(this, GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only layout changes apply the transform, and only with a known video width and a mode.
        // Otherwise updateTransform has to be called directly.
        if (changed && videoWidth != 0 && scaleMode != -1) {
            updateTransform();
        }
    }

}
