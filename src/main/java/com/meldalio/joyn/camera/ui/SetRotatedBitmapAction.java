/*
 * Posted action that passes the bitmap accepted by RotateBitmapCallback to the processor's
 * new-image listener. By then that callback has already made it the current bitmap.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SetRotatedBitmapAction extends Lambda implements Function0 {
    SetRotatedBitmapAction(RotateBitmapCallback rotatebitmapcallback, Bitmap bitmap1) {
        super(0);
        parent = rotatebitmapcallback;
        bitmap = bitmap1;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnNewImage(parent.owner).invoke(bitmap);
        return Unit.INSTANCE;
    }

    final RotateBitmapCallback parent;
    final Bitmap bitmap;
}
