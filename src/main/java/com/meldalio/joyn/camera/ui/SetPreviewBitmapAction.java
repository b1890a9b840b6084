/*
 * Posted action that passes the blurred bitmap made by EnhanceBitmapAction to the processor's
 * blur-image listener. EnhanceBitmapAction uses it only when no callback was supplied.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SetPreviewBitmapAction extends Lambda implements Function0 {
    SetPreviewBitmapAction(Bitmap bitmap1, EnhanceBitmapAction enhancebitmapaction) {
        super(0);
        bitmap = bitmap1;
        parent = enhancebitmapaction;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnNewBlurImage(parent.owner).invoke(bitmap);
        return Unit.INSTANCE;
    }

    final Bitmap bitmap;
    final EnhanceBitmapAction parent;
}
