package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.camera.FilterOption;

final class RotateBitmapCallback extends b.f.b.k implements b.f.a.b_2 {
    RotateBitmapCallback(ImageProcessor imageprocessor, FilterOption filteroption) {
        super(1);
        owner = imageprocessor;
        camera = filteroption;
    }

    @Override
    public final Object a(Object obj) {
        Bitmap  bitmap = (Bitmap)obj;
        // A null bitmap only triggers the load-error listener; characteristics and the current
        // bitmap stay unchanged.
        if (bitmap == null) {
			ImageProcessor.postOnMain(owner, new HideProgressAction(this));
        } else {
            owner.getOriginalCharacteristics().setCameraEnhancement(camera);
            owner.getOriginalCharacteristics().setRotation(0);
            // Size is copied from the processor's image characteristics, not measured from the
            // bitmap.
            owner.getOriginalCharacteristics().setSize(ImageProcessor.getImageCharacteristics(owner).getSize());
            ImageProcessor.setCurrentBitmap(owner, bitmap);
            ImageProcessor.postOnMain(owner, new SetRotatedBitmapAction(this, bitmap));
        }
        return b.m.a;
    }

    final ImageProcessor owner;
    final FilterOption camera;
}
