package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class SetPreviewBitmapAction extends b.f.b.k implements b.f.a.a_2 {
    SetPreviewBitmapAction(Bitmap bitmap1, EnhanceBitmapAction enhancebitmapaction) {
        super(0);
        bitmap = bitmap1;
        parent = enhancebitmapaction;
    }

    @Override
    public final Object a() {
        // Used when no callback was given; the blurred bitmap goes to the blur-image listener.
        ImageProcessor.getOnNewBlurImage(parent.owner).a(bitmap);
        return b.m.a;
    }

    final Bitmap bitmap;
    final EnhanceBitmapAction parent;
}
