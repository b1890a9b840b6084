package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;

/**
 * Forwards each new bitmap to onImageReady on the held preview fragment. A value that is not a
 * Bitmap fails the cast.
 */
final class NewImageFunction extends b.f.b.i implements b.f.a.b_2 {

    @Override
    public final Object a(Object value) {
        Bitmap bitmap = (Bitmap) value;
        b.f.b.j.b(bitmap, "p1");
        CameraPreviewFragment.onImageReady((CameraPreviewFragment) this.a, bitmap);
        return b.m.a;
    }
    @Override
    public final b.h.c_2 b() {
        return b.f.b.p.a(CameraPreviewFragment.class);
    }
    @Override
    public final String c() {
        return "onNewImage";
    }
    @Override
    public final String d() {
        return "onNewImage(Landroid/graphics/Bitmap;)V";
    }
    NewImageFunction(CameraPreviewFragment adapterHolder) {
        super(1, adapterHolder);
    }
}
