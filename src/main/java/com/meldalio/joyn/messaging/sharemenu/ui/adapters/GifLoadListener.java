/*
 * Glide request listener that, when a GIF is ready, hands it to the target itself and swaps the
 * cell's progress bar for the image.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.meldalio.rcslib.utils.ViewUtils;

final class GifLoadListener implements com.bumptech.glide.request.RequestListener {

    final GifGridAdapter adapter;
    final GifGridAdapter.ViewHolder holder;

    GifLoadListener(final GifGridAdapter adapter, final GifGridAdapter.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
        // Returning false lets Glide run its default failure handling; the progress bar stays
        // visible because nothing here changes visibility.
        return false;
    }

    @Override
    public boolean onResourceReady(final Object model, final Object source, final Target target, final DataSource dataSource, final boolean isFirstResource) {

        // In Glide's RequestListener signature this first parameter carries the loaded resource,
        // which is cast to Drawable.
        Drawable drawable = (Drawable) model;
        target.onResourceReady(drawable, null);

        ViewUtils.setVisibilityIfChanged(holder.gifProgressBar, View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(holder.gifImageView, View.VISIBLE);

        // True tells Glide the target has been handled, which is why target.onResourceReady is
        // called above.
        return true;
    }
}
