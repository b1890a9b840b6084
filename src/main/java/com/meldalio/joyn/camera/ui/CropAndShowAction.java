package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.common.Resolution;
import com.meldalio.rcslib.ui.widget.CropView;

final class CropAndShowAction extends b.f.b.k implements b.f.a.a_2 {
    CropAndShowAction(ImageProcessor imageprocessor, CropView cropview) {
        super(0);
        owner = imageprocessor;
        cropView = cropview;
    }

    @Override
    public final Object a() {
        // The crop is stored as the current bitmap first, then read back, so later steps work on
        // the cropped image.
        ImageProcessor.setCurrentBitmap(owner, cropView.getCroppedBitmap());
        Bitmap  bitmap = ImageProcessor.getCurrentBitmap(owner);
        if (bitmap != null) {
            // Original size is updated to the cropped dimensions before the bitmap is posted for
            // display.
            owner.getOriginalCharacteristics().setSize(new Resolution(bitmap.getWidth(), bitmap.getHeight()));
            ImageProcessor.postOnMain(owner, new ShowCroppedBitmapAction(bitmap, this));
            return b.m.a;
        } else {
            b.f.b.j.a();
        }
        return null;
    }

    final ImageProcessor owner;
    final CropView cropView;
}
