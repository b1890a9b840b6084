package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;

/**
 * Hands a blurred bitmap to showBlurImage. Unlike NewImageFunction, the value is passed on without
 * the p1 check.
 */
final class NewBlurImageFunction extends b.f.b.i implements b.f.a.b_2 {

    @Override
    public final Object a(Object value) {
        CameraPreviewFragment.showBlurImage((CameraPreviewFragment) this.a, (Bitmap) value);
        return b.m.a;
    }
    @Override
    public final b.h.c_2 b() {
        return b.f.b.p.a(CameraPreviewFragment.class);
    }
    @Override
    public final String c() {
        return "onNewBlurImage";
    }
    @Override
    public final String d() {
        return "onNewBlurImage(Landroid/graphics/Bitmap;)V";
    }
    NewBlurImageFunction(CameraPreviewFragment adapterHolder) {
        super(1, adapterHolder);
    }
}
