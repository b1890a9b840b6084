package com.meldalio.joyn.camera.ui;

final class ResetOnNullAction extends b.f.b.k implements b.f.a.a_2 {
    ResetOnNullAction(OnBitmapLoadedCallback onbitmaploadedcallback) {
        super(0);
        parent = onbitmaploadedcallback;
    }

    @Override
    public final Object a() {
        // Runs after a null load result and only signals the enhancement error listener.
        ImageProcessor.getOnErrorEnhancingImage(parent.owner).a();
        return b.m.a;
    }

    final OnBitmapLoadedCallback parent;
}
