package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.ui.widget.YuvPreviewRenderer;

final class ShowEnhancedLayoutAction extends b.f.b.k implements b.f.a.a_2 {
    ShowEnhancedLayoutAction(ImageProcessor imageprocessor, Bitmap bitmap1, FilterType filtertype) {
        super(0);
        owner = imageprocessor;
        bitmap = bitmap1;
        request = filtertype;
    }

    @Override
    public final Object a() {
        // The root view is fetched when this runs, not at construction, so it may be absent by
        // then.
        FrameLayout  framelayout = (FrameLayout) ImageProcessor.getRootViewProvider(owner).a();
        // Without a frame layout the renderer has nothing to attach to, so the enhancement error
        // listener fires instead.
        if (framelayout == null) {
            ImageProcessor.getOnErrorEnhancingImage(owner).a();
        } else {
            (new YuvPreviewRenderer(framelayout)).processFrameAsync(bitmap, request, new OnEnhancedBitmapCallback(this));
        }
        return b.m.a;
    }

    final ImageProcessor owner;
    final Bitmap bitmap;
    final FilterType request;
}
