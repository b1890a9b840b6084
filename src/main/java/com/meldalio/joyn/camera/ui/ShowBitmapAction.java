package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

final class ShowBitmapAction extends b.f.b.k implements b.f.a.a_2 {
    ShowBitmapAction(CancelRotationAction cancelrotationaction, b.f.b.o.b_2 resultRef) {
        super(0);
        owner = cancelrotationaction;
        result = resultRef;
    }

    @Override
    public final Object a() {
        // Reads the result reference when run, so the bitmap shown is whatever it holds at that
        // moment.
        ImageProcessor.getOnNewImage(owner.processor).a((Bitmap)result.a);
        return b.m.a;
    }

    final CancelRotationAction owner;
    final b.f.b.o.b_2 result;
}
