/*
 * Replaces the processor's current bitmap with the crop taken from a CropView and records the
 * crop's width and height as the original size. It then hands the cropped bitmap to the new-image
 * listener through ImageProcessor.postOnMain.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.common.Resolution;
import com.meldalio.rcslib.ui.widget.CropView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CropAndShowAction extends Lambda implements Function0 {
    CropAndShowAction(ImageProcessor imageprocessor, CropView cropview) {
        super(0);
        owner = imageprocessor;
        cropView = cropview;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.setCurrentBitmap(owner, cropView.getCroppedBitmap());
        // The bitmap is read back from the processor rather than taken from the crop directly. A
        // null crop ends in a NullPointerException from throwNpe, so the return null below is
        // never reached.
        Bitmap  bitmap = ImageProcessor.getCurrentBitmap(owner);
        if (bitmap != null) {
            // For an 800x600 crop this records Resolution(800, 600).
            owner.getOriginalCharacteristics().setSize(new Resolution(bitmap.getWidth(), bitmap.getHeight()));
            ImageProcessor.postOnMain(owner, new ShowCroppedBitmapAction(bitmap, this));
            return Unit.INSTANCE;
        } else {
            Intrinsics.throwNpe();
        }
        return null;
    }

    final ImageProcessor owner;
    final CropView cropView;
}
