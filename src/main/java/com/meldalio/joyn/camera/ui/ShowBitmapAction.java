/*
 * Posted action that passes the bitmap held in a shared Ref.ObjectRef to the new-image listener of
 * its CancelRotationAction's processor.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ShowBitmapAction extends Lambda implements Function0 {
    ShowBitmapAction(CancelRotationAction cancelrotationaction, Ref.ObjectRef resultRef) {
        super(0);
        owner = cancelrotationaction;
        result = resultRef;
    }

    @Override
    public final Object invoke() {
        // The reference is read when the action runs, not when it is built, so a later write to
        // element is what gets shown.
        ImageProcessor.getOnNewImage(owner.processor).invoke((Bitmap)result.element);
        return Unit.INSTANCE;
    }

    final CancelRotationAction owner;
    final Ref.ObjectRef result;
}
