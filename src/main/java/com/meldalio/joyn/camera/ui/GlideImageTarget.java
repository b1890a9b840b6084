/*
 * ImageViewTarget for Glide that shows a loaded resource by casting it to a Drawable and setting
 * it on the view passed to the superclass constructor.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import kotlin.jvm.functions.Function0;

public final class GlideImageTarget extends com.bumptech.glide.request.target.ImageViewTarget {
    GlideImageTarget(ImageView imageView, String key, Function0 callback, ImageView imageView1) {
		super(imageView);
		this.key = key;
		this.callback = callback;
		this.imageView = imageView1;
    }

    @Override
    public final void setResource(Object obj) {
        // A resource that is not a Drawable fails here with ClassCastException, while null passes
        // the cast.
        Drawable drawable = (Drawable)obj;
        ((ImageView) view).setImageDrawable(drawable);
    }

    final String key;
    final Function0 callback;
    final ImageView imageView;
}
