/*
 * Saves the processor's current bitmap with ImageUtils.saveBitmapToDefaultFile. It passes the
 * returned string, together with this action, to a SaveImageAction posted through
 * ImageProcessor.postOnMain. The stored callback is reached through this action.
 */
package com.meldalio.joyn.camera.ui;

import android.content.Context;

import com.meldalio.joyn.common.ImageUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LoadBitmapAction extends Lambda implements Function0 {
	
    LoadBitmapAction(ImageProcessor imageprocessor, Function1 resultCallback) {
        super(0);
        owner = imageprocessor;
        callback = resultCallback;
    }

    @Override
    public final Object invoke() {
        try {
            String o;
            Context c;
            if ((c = (Context)ImageProcessor.getContextRef(owner).get()) == null) {
                // An empty context reference ends the action quietly, with no save and nothing
                // posted.
                return Unit.INSTANCE;
            } else
            {
                o = ImageUtils.saveBitmapToDefaultFile(c, ImageProcessor.getCurrentBitmap(owner));
                ImageProcessor.postOnMain(owner, new SaveImageAction(o, this));

                return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Any failure from saving, checked or not, leaves invoke unchanged rather than
            // wrapped.
            throw rethrow(thrown);
        }
	}

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    final ImageProcessor owner;
    final Function1 callback;
}
