package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.brasavik.rcs.utils.ImageResizeUtils;

/**
 * Undoes the rotations done to the current image and posts the result on the main thread.
 */
final class CancelRotationAction extends b.f.b.k implements b.f.a.a_2 {
    final ImageProcessor processor;

    CancelRotationAction(ImageProcessor imageProcessor) {
        super(0);
        this.processor = imageProcessor;
    }

    @Override
    public final Object a() {
        // Finds the rotation that undoes the original one: 90 gives 270, 0 gives 0 (skipped), and
        // -90 gives 90.
        int rotation = (360 - this.processor.getOriginalCharacteristics().getRotation()) % 360;
        b.f.b.o.b_2<Bitmap> rotatedBitmapHolder = new b.f.b.o.b_2<>();
        rotatedBitmapHolder.a = ImageProcessor.getCurrentBitmap(this.processor);
        if (rotation != 0) {
            rotatedBitmapHolder.a = ImageResizeUtils.createRotatedBitmap(ImageProcessor.getCurrentBitmap(this.processor), rotation);
        }
        // Without a bitmap nothing changes and nothing is shown. Setting the original rotation to
        // 0 keeps a second cancel from rotating again.
        if (rotatedBitmapHolder.a != null) {
            this.processor.getOriginalCharacteristics().setRotation(0);
            ImageProcessor.setCurrentBitmap(this.processor, rotatedBitmapHolder.a);
            ImageProcessor.postToMain(this.processor, new ShowBitmapAction(this, rotatedBitmapHolder));
        }
        return b.m.a;
    }
}
