/*
 * Glide target for GIF loads into a gallery cell. When a GifDrawable is set, it first stores the
 * path in item_content_tag and then shows the drawable, so a later loadImage for the same remote
 * path skips the preview decode.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.meldalio.joyn.R;

final class GlideImageTarget extends ImageViewTarget<GifDrawable> {
    final GalleryItemViewHolder holder;
    final String tag;

    GlideImageTarget(GalleryItemViewHolder holder, ImageView imageView, String tag) {
        super(imageView);
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    protected final void setResource(@Nullable GifDrawable resource) {
        view.setTag(R.id.item_content_tag, tag);
        view.setImageDrawable(resource);
    }
}
