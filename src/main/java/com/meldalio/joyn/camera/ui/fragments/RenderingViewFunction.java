package com.meldalio.joyn.camera.ui.fragments;

/**
 * No-argument function returning the rendering parent layout of the held preview fragment. c and d
 * give the member name and its JVM descriptor.
 */
final class RenderingViewFunction extends b.f.b.i implements b.f.a.a_2 {

    @Override
    public final Object a() {
        return CameraPreviewFragment.getRenderingParentLayout((CameraPreviewFragment) a);
    }
    @Override
    public final b.h.c_2 b() {
        return b.f.b.p.a(CameraPreviewFragment.class);
    }
    @Override
    public final String c() {
        return "getRenderingView";
    }
    @Override
    public final String d() {
        return "getRenderingView()Landroid/widget/FrameLayout;";
    }
    RenderingViewFunction(CameraPreviewFragment adapterHolder) {
        super(0, adapterHolder);
    }
}
