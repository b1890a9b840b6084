package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.ao;
import kotlin.jvm.functions.Function1;

public final class PicassoTargetAdapter implements ao {
    PicassoTargetAdapter(ImageProcessor imageprocessor, String s, int i, Function1 resultCallback) {
        owner = imageprocessor;
        key = s;
        size = i;
        callback = resultCallback;
    }

    @Override
    public final void a(Bitmap bitmap, Picasso.c_2 loadedFrom) {
        // A loaded bitmap is forwarded to the callback as is.
        callback.invoke(bitmap);
    }

    @Override
    public final void a(Drawable drawable) {
        // This hook passes null, which callers such as OnBitmapLoadedCallback and
        // RotateBitmapCallback treat as an error.
        callback.invoke(null);
    }

    @Override
    public final void b(Drawable drawable) {
    }

    final ImageProcessor owner;
    final String key;
    final int size;
    final Function1 callback;
}
