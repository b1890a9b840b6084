package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class OnRotatedCallback extends b.f.b.k implements b.f.a.b_2 {

    OnRotatedCallback(RotateImageAction rotateimageaction, Bitmap bitmap) {
        super(1);
        parent = rotateimageaction;
        this.bitmap = bitmap;
    }

    @Override
    public final Object a(Object bitmap1) {
        bitmap1 = (Bitmap)bitmap1;
        // Pairs the rotated bitmap captured at construction with the blurred one delivered here,
        // and posts both together.
        ImageProcessor.postOnMain(parent.owner, new ShowRotatedAction(this, ((Bitmap) (bitmap1))));
        return b.m.a;
    }

    final RotateImageAction parent;
    final Bitmap bitmap;
}
