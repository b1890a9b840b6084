package com.meldalio.joyn.camera.ui;

final class HideProgressAction extends b.f.b.k implements b.f.a.a_2 {
    HideProgressAction(RotateBitmapCallback rotatebitmapcallback) {
        super(0);
        parent = rotatebitmapcallback;
    }

    @Override
    public final Object a() {
        // Posted for a null bitmap; signals the load-error listener, not the enhancement one.
        ImageProcessor.getOnErrorLoadingImage(parent.owner).a();
        return b.m.a;
    }

    final RotateBitmapCallback parent;
}
