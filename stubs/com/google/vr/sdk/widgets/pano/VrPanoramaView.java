/*
 * Unlike the VR SDK, which loads off the UI thread and calls back later, loadImageFromBitmap
 * reports success or failure before it returns.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the VR SDK's panorama view (no registry serves the VR SDK, and its renderer needs a
 * device GPU): shows the panorama image it is given flat, scrolled sideways by touch, and reports
 * loads, clicks and display mode changes to its listener.
 */
public class VrPanoramaView extends FrameLayout {
    public static class Options {
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;

        public int inputType = TYPE_MONO;
    }

    private final ImageView image;
    private VrPanoramaEventListener listener;
    private boolean touchTracking = true;
    private int displayMode = 1;
    private float lastX;
    private boolean moved;

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        if (bitmap == null) {
            if (listener != null) {
                listener.onLoadError("No image");
            }
            return;
        }
        Bitmap shown = bitmap;
        // Over-under stereo input is shown as its top half only, one eye's view, with no stereo
        // rendering.
        if (options != null && options.inputType == Options.TYPE_STEREO_OVER_UNDER) {
            shown = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        }
        image.setImageBitmap(shown);
        image.setScrollX(0);
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    public void setEventListener(VrPanoramaEventListener listener) {
        this.listener = listener;
    }

    public void setTouchTrackingEnabled(boolean enabled) {
        touchTracking = enabled;
    }

    /**
     * This and the next two button setters, like pauseRendering and resumeRendering, do nothing
     * here.
     */
    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int mode) {
        if (mode != displayMode) {
            displayMode = mode;
            if (listener != null) {
                listener.onDisplayModeChanged(mode);
            }
        }
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        image.setImageDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchTracking) {
                    image.scrollBy((int) (lastX - event.getX()), 0);
                    moved |= Math.abs(lastX - event.getX()) > 2;
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    listener.onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
