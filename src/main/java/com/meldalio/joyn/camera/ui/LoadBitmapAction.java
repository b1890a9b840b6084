package com.meldalio.joyn.camera.ui;

import android.content.Context;

import com.meldalio.joyn.common.ImageUtils;

final class LoadBitmapAction extends b.f.b.k implements b.f.a.a_2 {
	
    LoadBitmapAction(ImageProcessor imageprocessor, b.f.a.b_2 resultCallback) {
        super(0);
        owner = imageprocessor;
        callback = resultCallback;
    }

    @Override
    public final Object a() {
        try {
            String o;
            Context c;
            // Without a context nothing is saved and no save result is posted.
            if ((c = (Context)ImageProcessor.getContextRef(owner).get()) == null) {
                return b.m.a;
            } else
            {
                // The current bitmap is written to the default file, and the returned string is
                // then posted to SaveImageAction.
                o = ImageUtils.saveBitmapToDefaultFile(c, ImageProcessor.getCurrentBitmap(owner));
                ImageProcessor.postOnMain(owner, new SaveImageAction(o, this));

                return b.m.a;
            }
        } catch (Throwable thrown) {
            // Anything thrown, checked exceptions included, propagates unchanged to the caller.
            throw rethrow(thrown);
        }
	}

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    final ImageProcessor owner;
    final b.f.a.b_2 callback;
}
