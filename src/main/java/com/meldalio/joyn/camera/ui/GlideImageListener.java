package com.meldalio.joyn.camera.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class GlideImageListener implements com.bumptech.glide.request.RequestListener {
    GlideImageListener(String key, b.f.a.a_2 callback, ImageView imageView) {
        this.key = key;
        this.callback = callback;
        this.imageView = imageView;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        b.f.b.j.b(model, "model");
        b.f.b.j.b(target, "target");
        // Returning false leaves any further handling of this outcome to the library.
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable)resource;
        if (target != null) {
            // The drawable is set on the target here, before the callback runs; a null target is
            // skipped.
            target.onResourceReady((Object)drawable, null);
        }
        callback.a();
        // Returning true marks the result as already handled by this listener.
        return true;
    }

    final String key;
    final b.f.a.a_2 callback;
    final ImageView imageView;
}
