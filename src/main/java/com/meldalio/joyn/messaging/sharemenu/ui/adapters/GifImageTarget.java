/*
 * Glide target that puts a loaded drawable into the grid cell's ImageView.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

final class GifImageTarget extends com.bumptech.glide.request.target.ImageViewTarget {

    final GifGridAdapter adapter;

    GifImageTarget(final GifGridAdapter adapter, final ImageView view) {
        super(view);
        this.adapter = adapter;
    }

    @Override
    protected void setResource(@Nullable final Object resource) {

        // The resource must be a Drawable or this cast throws ClassCastException; a null resource
        // clears the image.
        Drawable drawable = (Drawable) resource;

        ((ImageView) view).setImageDrawable(drawable);
    }
}
