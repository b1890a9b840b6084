/*
 * Blurs a bitmap using the context the processor holds and delivers the blurred copy through
 * ImageProcessor.postOnMain. It goes either to a supplied one-argument callback via
 * NotifyCallbackAction or to the processor's blur-image listener via SetPreviewBitmapAction.
 */
package com.meldalio.joyn.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldalio.joyn.common.ImageUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EnhanceBitmapAction extends Lambda implements Function0 {
    EnhanceBitmapAction(ImageProcessor imageprocessor, Bitmap bitmap1, Function1 resultCallback) {
        super(0);
        owner = imageprocessor;
        bitmap = bitmap1;
        callback = resultCallback;
    }

    @Override
    public final Object invoke() {
        Context context = (Context)ImageProcessor.getContextRef(owner).get();
        // If the context reference is empty, nothing is blurred or posted, and neither target is
        // told.
        if (context != null) {
            Bitmap  bitmap1 = ImageUtils.blurBitmap(context, bitmap, 20);
            Function0 action;
            // the blurred bitmap goes to the given callback if there is one, else to the preview
            if (callback != null) {
                action = new NotifyCallbackAction(bitmap1, this);
            } else {
                action = new SetPreviewBitmapAction(bitmap1, this);
            }
			// The child action keeps a reference to this action, so NotifyCallbackAction can reach
			// the callback field through it.
			ImageProcessor.postOnMain(owner, action);
        }
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
    final Bitmap bitmap;
    final Function1 callback;
}
