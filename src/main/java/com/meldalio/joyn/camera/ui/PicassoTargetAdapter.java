/*
 * Picasso target that funnels both outcomes into one callback. A loaded bitmap is passed on as is,
 * and a failure arrives as null, so a null argument is how the callback learns of a failure.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import kotlin.jvm.functions.Function1;

public final class PicassoTargetAdapter implements Target {
    PicassoTargetAdapter(ImageProcessor imageprocessor, String s, int i, Function1 resultCallback) {
        owner = imageprocessor;
        key = s;
        size = i;
        callback = resultCallback;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        callback.invoke(bitmap);
    }

    @Override
    public final void onBitmapFailed(Drawable drawable) {
        callback.invoke(null);
    }

    /**
     * The placeholder drawable is ignored, so nothing is shown before the load ends.
     */
    @Override
    public final void onPrepareLoad(Drawable drawable) {
    }

    final ImageProcessor owner;
    final String key;
    final int size;
    final Function1 callback;
}
