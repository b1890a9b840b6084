package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;

/**
 * Hands a new image and its blurred version to onPreviewReady. Both must be Bitmaps. Only the
 * first goes through the p1 check; the blur bitmap is passed as is.
 */
final class NewImageAndBlurFunction extends b.f.b.i implements b.f.a.c_2 {

    @Override
    public final Object a(Object first, Object second) {
        Bitmap image = (Bitmap) first;
        Bitmap blurImage = (Bitmap) second;
        b.f.b.j.b(image, "p1");
        CameraPreviewFragment.onPreviewReady((CameraPreviewFragment) this.a, image, blurImage);
        return b.m.a;
    }
    @Override
    public final b.h.c_2 b() {
        return b.f.b.p.a(CameraPreviewFragment.class);
    }
    @Override
    public final String c() {
        return "onNewImageAndBlur";
    }
    @Override
    public final String d() {
        return "onNewImageAndBlur(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;)V";
    }
    NewImageAndBlurFunction(CameraPreviewFragment adapterHolder) {
        super(2, adapterHolder);
    }
}
