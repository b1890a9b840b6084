/*
 * Posted action that passes the cropped bitmap from CropAndShowAction to the processor's new-image
 * listener. By then that bitmap is already current and its size is recorded.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowCroppedBitmapAction extends Lambda implements Function0 {
    ShowCroppedBitmapAction(Bitmap bitmap1, CropAndShowAction cropandshowaction) {
        super(0);
        bitmap = bitmap1;
        parent = cropandshowaction;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnNewImage(parent.owner).invoke(bitmap);
        return Unit.INSTANCE;
    }

    final Bitmap bitmap;
    final CropAndShowAction parent;
}
