/*
 * Posted action that sends the rotated bitmap and the bitmap returned from loadBlurImage together,
 * in that order, to the processor's new-image-and-blur listener.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowRotatedAction extends Lambda implements Function0 {
    ShowRotatedAction(OnRotatedCallback onrotatedcallback, Bitmap bitmap1) {
        super(0);
        parent = onrotatedcallback;
        bitmap = bitmap1;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnNewImageAndBlur(parent.parent.owner).invoke(parent.bitmap, bitmap);
        return Unit.INSTANCE;
    }

    final OnRotatedCallback parent;
    final Bitmap bitmap;
}
