/*
 * Callback given to loadBlurImage after a rotation. It posts a ShowRotatedAction that pairs the
 * bitmap it receives with the rotated bitmap stored at construction.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OnRotatedCallback extends Lambda implements Function1 {

    OnRotatedCallback(RotateImageAction rotateimageaction, Bitmap bitmap) {
        super(1);
        parent = rotateimageaction;
        this.bitmap = bitmap;
    }

    @Override
    public final Object invoke(Object bitmap1) {
        // The received value is cast to Bitmap, and null passes through to the posted action.
        bitmap1 = (Bitmap)bitmap1;
        ImageProcessor.postOnMain(parent.owner, new ShowRotatedAction(this, ((Bitmap) (bitmap1))));
        return Unit.INSTANCE;
    }

    final RotateImageAction parent;
    final Bitmap bitmap;
}
