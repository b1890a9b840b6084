package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class NotifyCallbackAction extends b.f.b.k implements b.f.a.a_2 {
    NotifyCallbackAction(Bitmap bitmap1, EnhanceBitmapAction enhancebitmapaction) {
        super(0);
        bitmap = bitmap1;
        parent = enhancebitmapaction;
    }

    @Override
    public final Object a() {
        // Only created when the callback is non-null, so it is not checked again here.
        parent.callback.a(bitmap);
        return b.m.a;
    }

    final Bitmap bitmap;
    final EnhanceBitmapAction parent;
}
