/*
 * Applies a FilterType to a bitmap with a YuvPreviewRenderer built on the root FrameLayout the
 * processor supplies, and passes the result to OnEnhancedBitmapCallback.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.ui.widget.YuvPreviewRenderer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowEnhancedLayoutAction extends Lambda implements Function0 {
    ShowEnhancedLayoutAction(ImageProcessor imageprocessor, Bitmap bitmap1, FilterType filtertype) {
        super(0);
        owner = imageprocessor;
        bitmap = bitmap1;
        filter = filtertype;
    }

    @Override
    public final Object invoke() {
        FrameLayout  framelayout = (FrameLayout) ImageProcessor.getRootViewProvider(owner).invoke();
        // With no root layout, the enhancement error listener is called at once, inside this
        // action, rather than posted. A new renderer is built on each run that has a layout.
        if (framelayout == null) {
            ImageProcessor.getOnErrorEnhancingImage(owner).invoke();
        } else {
            (new YuvPreviewRenderer(framelayout)).processFrameAsync(bitmap, filter, new OnEnhancedBitmapCallback(this));
        }
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
    final Bitmap bitmap;
    final FilterType filter;
}
