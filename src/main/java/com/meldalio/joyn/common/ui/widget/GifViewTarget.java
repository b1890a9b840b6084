package com.meldalio.joyn.common.ui.widget;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Image view target that displays a loaded gif image in the supplied image view.
 */
final class GifViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<GifDrawable> {

    final GalleryFragmentAdapter adapter;

    final GalleryItemViewHolder holder;

    /**
     * Creates and initializes a new instance of the {@link GifViewTarget} class.
     *
     * @param adapter The {@link GalleryFragmentAdapter} to use.
     * @param view The {@link ImageView} to load the media into.
     * @param holder The {@link GalleryItemViewHolder} to use.
     */
    GifViewTarget(GalleryFragmentAdapter adapter, ImageView view, GalleryItemViewHolder holder) {
        super(view);

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    protected final void setResource(@Nullable GifDrawable resource) {
        ((ImageView)this.view).setImageDrawable(resource);
        // A transparent background lets the gif's transparent pixels show whatever is behind the
        // item, unlike the gray that DrawableViewTarget sets for still drawables.
        this.holder.imageView.setBackgroundColor(Color.TRANSPARENT);
    }
}
