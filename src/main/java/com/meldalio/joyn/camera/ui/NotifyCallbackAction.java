/*
 * Posted action that hands an already blurred bitmap to the one-argument callback stored on the
 * EnhanceBitmapAction that created it. That action builds this one only when the callback is
 * non-null.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotifyCallbackAction extends Lambda implements Function0 {
    NotifyCallbackAction(Bitmap bitmap1, EnhanceBitmapAction enhancebitmapaction) {
        super(0);
        bitmap = bitmap1;
        parent = enhancebitmapaction;
    }

    @Override
    public final Object invoke() {
        parent.callback.invoke(bitmap);
        return Unit.INSTANCE;
    }

    final Bitmap bitmap;
    final EnhanceBitmapAction parent;
}
