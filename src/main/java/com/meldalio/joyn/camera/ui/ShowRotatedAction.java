package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class ShowRotatedAction extends b.f.b.k implements b.f.a.a_2 {
    ShowRotatedAction(OnRotatedCallback onrotatedcallback, Bitmap bitmap1) {
        super(0);
        parent = onrotatedcallback;
        bitmap = bitmap1;
    }

    @Override
    public final Object a() {
        // The first argument is the rotated image, the second its blurred version from
        // loadBlurImage.
        ImageProcessor.getOnNewImageAndBlur(parent.parent.owner).a(parent.bitmap, bitmap);
        return b.m.a;
    }

    final OnRotatedCallback parent;
    final Bitmap bitmap;
}
