/*
 * Picasso callback for non-GIF loads. On success it records the loaded path in the view's
 * item_content_tag; on error it clears it, so the next bind of a failed remote image decodes its
 * preview again.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.meldalio.joyn.R;

final class PicassoImageCallback implements Callback {
    final GalleryItemViewHolder holder;
    final ImageView imageView;
    final String tag;

    PicassoImageCallback(GalleryItemViewHolder holder, ImageView imageView, String tag) {
        this.holder = holder;
        this.imageView = imageView;
        this.tag = tag;
    }

    @Override
    public final void onSuccess() {
        imageView.setTag(R.id.item_content_tag, tag);
    }

    @Override
    public final void onError() {
        imageView.setTag(R.id.item_content_tag, null);
    }
}
