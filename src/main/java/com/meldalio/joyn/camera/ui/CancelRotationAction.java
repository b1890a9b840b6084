/*
 * Runs on the image processor's background thread as the task that cancelRotations posts. It turns
 * the current bitmap back by the rotation recorded in the original characteristics, then hands the
 * result to the main thread for display.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.brasavik.rcs.utils.ImageResizeUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Undoes the rotations done to the current image and posts the result on the main thread.
 */
final class CancelRotationAction extends Lambda implements Function0 {
    final ImageProcessor processor;

    CancelRotationAction(ImageProcessor imageProcessor) {
        super(0);
        this.processor = imageProcessor;
    }

    @Override
    public final Object invoke() {
        // Computes the inverse turn. A recorded 90 gives (360 - 90) % 360 = 270, and 0 gives 360 %
        // 360 = 0, which skips the rotate call.
        int rotation = (360 - this.processor.getOriginalCharacteristics().getRotation()) % 360;
        // The holder lets ShowBitmapAction read the final bitmap when it later runs on the main
        // thread.
        Ref.ObjectRef<Bitmap> rotatedBitmapHolder = new Ref.ObjectRef<>();
        rotatedBitmapHolder.element = ImageProcessor.getCurrentBitmap(this.processor);
        if (rotation != 0) {
            rotatedBitmapHolder.element = ImageResizeUtils.createRotatedBitmap(ImageProcessor.getCurrentBitmap(this.processor), rotation);
        }
        // If there is no current bitmap, or the rotation helper gives back null, the rotation and
        // bitmap stay as they were and nothing is posted.
        if (rotatedBitmapHolder.element != null) {
            this.processor.getOriginalCharacteristics().setRotation(0);
            ImageProcessor.setCurrentBitmap(this.processor, rotatedBitmapHolder.element);
            ImageProcessor.postOnMain(this.processor, new ShowBitmapAction(this, rotatedBitmapHolder));
        }
        return Unit.INSTANCE;
    }
}
