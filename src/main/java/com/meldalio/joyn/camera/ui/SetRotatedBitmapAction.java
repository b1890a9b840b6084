package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class SetRotatedBitmapAction extends b.f.b.k implements b.f.a.a_2 {
    SetRotatedBitmapAction(RotateBitmapCallback rotatebitmapcallback, Bitmap bitmap1) {
        super(0);
        parent = rotatebitmapcallback;
        bitmap = bitmap1;
    }

    @Override
    public final Object a() {
        // Current bitmap and characteristics are already updated before this runs, so listeners
        // see consistent state.
        ImageProcessor.getOnNewImage(parent.owner).a(bitmap);
        return b.m.a;
    }

    final RotateBitmapCallback parent;
    final Bitmap bitmap;
}
