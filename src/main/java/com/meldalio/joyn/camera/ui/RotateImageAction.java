/*
 * Rotates the current bitmap by 270 degrees and adds 270 to the recorded rotation, modulo 360. It
 * stores the rotated bitmap as current and asks for a blurred version through loadBlurImage with
 * an OnRotatedCallback.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.brasavik.rcs.utils.ImageResizeUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RotateImageAction extends Lambda implements Function0 {
    RotateImageAction(ImageProcessor imageprocessor) {
        super(0);
        owner = imageprocessor;
    }

    @Override
    public final Object invoke() {
        Bitmap  bitmap = ImageResizeUtils.createRotatedBitmap(ImageProcessor.getCurrentBitmap(owner), 270);
        if (bitmap != null) {
            ImageCharacteristics characteristics = owner.getOriginalCharacteristics();
            int i = characteristics.getRotation();
            // Each call adds 270 and then reduces modulo 360, so 0 becomes 270, 270 becomes 180,
            // and four calls return to 0. A null rotated bitmap leaves all state untouched.
            characteristics.setRotation(270 + i);
            characteristics = owner.getOriginalCharacteristics();
            characteristics.setRotation(characteristics.getRotation() % 360);
            ImageProcessor.setCurrentBitmap(owner, bitmap);
            owner.loadBlurImage(bitmap, new OnRotatedCallback(this, bitmap));
        }
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
}
