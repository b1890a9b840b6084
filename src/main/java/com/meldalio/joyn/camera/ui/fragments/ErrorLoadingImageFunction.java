package com.meldalio.joyn.camera.ui.fragments;

/**
 * No-argument callback that shows the crop loading error on the held preview fragment.
 */
final class ErrorLoadingImageFunction extends b.f.b.i implements b.f.a.a_2 {

    @Override
    public final Object a() {
        CameraPreviewFragment.showCropLoadError((CameraPreviewFragment) this.a);
        return b.m.a;
    }
    @Override
    public final b.h.c_2 b() {
        return b.f.b.p.a(CameraPreviewFragment.class);
    }
    @Override
    public final String c() {
        return "onErrorLoadingImage";
    }
    @Override
    public final String d() {
        return "onErrorLoadingImage()V";
    }
    ErrorLoadingImageFunction(CameraPreviewFragment adapterHolder) {
        super(0, adapterHolder);
    }
}
