package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.e.a.h;
import com.meldalio.rcslib.utils.ViewUtils;

final class GifLoadListener implements com.bumptech.glide.e.c_2 {

    final GifGridAdapter adapter;
    final GifGridAdapter.ViewHolder holder;

    GifLoadListener(final GifGridAdapter adapter, final GifGridAdapter.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Does nothing and returns false, so the progress bar stays visible.
     */
    @Override
    public boolean a(final Object model, final h target) {
        return false;
    }

    /**
     * Hands the drawable to the target before swapping visibility, so the image becomes visible
     * already filled; returns true.
     */
    @Override
    public boolean b(final Object model, final h target) {

        Drawable drawable = (Drawable) model;
        target.a(drawable);

        ViewUtils.setVisibilityIfChanged(holder.gifProgressBar, View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(holder.gifImageView, View.VISIBLE);

        return true;
    }
}
