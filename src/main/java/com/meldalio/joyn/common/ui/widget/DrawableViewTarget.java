package com.meldalio.joyn.common.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * Image view target that displays a loaded drawable in the supplied image view.
 */
final class DrawableViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<Drawable> {

    final GalleryFragmentAdapter adapter;

    final GalleryItemViewHolder holder;

    /**
     * Creates and initializes a new instance of the {@link DrawableViewTarget} class.
     *
     * @param adapter The {@link GalleryFragmentAdapter} to use.
     * @param view The {@link ImageView} to load the media into.
     * @param holder The {@link GalleryItemViewHolder} to use.
     */
    DrawableViewTarget(GalleryFragmentAdapter adapter, ImageView view, GalleryItemViewHolder holder) {
        super(view);

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    protected final void setResource(@Nullable Drawable resource) {
        this.view.setImageDrawable(resource);
        // Gray shows through any transparent areas of a still drawable. The gif target sets a
        // transparent background instead.
        this.holder.imageView.setBackgroundColor(Color.GRAY);
    }
}
