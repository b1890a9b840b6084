package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class ShowCroppedBitmapAction extends b.f.b.k implements b.f.a.a_2 {
    ShowCroppedBitmapAction(Bitmap bitmap1, CropAndShowAction cropandshowaction) {
        super(0);
        bitmap = bitmap1;
        parent = cropandshowaction;
    }

    @Override
    public final Object a() {
        // Hands the cropped bitmap captured at construction to the owning processor's new-image
        // listener.
        ImageProcessor.getOnNewImage(parent.owner).a(bitmap);
        return b.m.a;
    }

    final Bitmap bitmap;
    final CropAndShowAction parent;
}
