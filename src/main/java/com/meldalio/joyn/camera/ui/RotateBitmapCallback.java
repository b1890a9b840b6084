/*
 * Handles the bitmap result of a load. A null result posts HideProgressAction to report the load
 * error. A bitmap becomes the current bitmap, with the stored enhancement, zero rotation and the
 * processor's image size recorded in the original characteristics, and SetRotatedBitmapAction then
 * shows it.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.camera.FilterOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RotateBitmapCallback extends Lambda implements Function1 {
    RotateBitmapCallback(ImageProcessor imageprocessor, FilterOption filteroption) {
        super(1);
        owner = imageprocessor;
        enhancement = filteroption;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap  bitmap = (Bitmap)obj;
        if (bitmap == null) {
			ImageProcessor.postOnMain(owner, new HideProgressAction(this));
        } else {
            owner.getOriginalCharacteristics().setCameraEnhancement(enhancement);
            owner.getOriginalCharacteristics().setRotation(0);
            // The size comes from the processor's separate image characteristics, not from this
            // bitmap's own width and height.
            owner.getOriginalCharacteristics().setSize(ImageProcessor.getImageCharacteristics(owner).getSize());
            ImageProcessor.setCurrentBitmap(owner, bitmap);
            ImageProcessor.postOnMain(owner, new SetRotatedBitmapAction(this, bitmap));
        }
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
    final FilterOption enhancement;
}
