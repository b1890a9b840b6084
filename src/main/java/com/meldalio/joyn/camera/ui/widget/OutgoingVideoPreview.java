package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Preview of the own camera: the camera draws into its texture view, which the preview turns,
 * mirrors and scales to the frame it is told.
 */
public class OutgoingVideoPreview extends TransformableVideoPreview {

    public OutgoingVideoPreview(@NonNull Context context) {
        super(context);
    }

    public OutgoingVideoPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A preview built in code, instead of one from a layout, fills its bounds and crops what
     * overflows, as a full-screen camera preview does.
     */
    public final void prepare() {
        setCenterCrop();
    }

    /**
     * Back to no rotation and no mirror, before a new camera configuration sets its own.
     */
    public final void resetTransform() {
        applyParams(new PreviewParams().setRotation(0).setMirror(false));
    }

    /**
     * What the view shows, transform included, so filters and the crop carry into the picture.
     */
    public final Bitmap getPreviewBitmap() {
        CameraTextureView view = getTextureView();
        return Bitmap.createBitmap(view.getBitmap(), 0, 0, view.getWidth(), view.getHeight(),
                view.getTransform(null), true);
    }
}
