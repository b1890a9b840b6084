/*
 * Glide request listener that, on success, pushes the loaded drawable into the target itself and
 * then runs a stored no-argument callback. On failure it only checks its arguments.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class GlideImageListener implements com.bumptech.glide.request.RequestListener {
    GlideImageListener(String key, Function0 callback, ImageView imageView) {
        this.key = key;
        this.callback = callback;
        this.imageView = imageView;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(target, "target");
        // Returning false leaves failure handling to Glide, which then notifies the target as
        // usual.
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable)resource;
        if (target != null) {
            target.onResourceReady((Object)drawable, null);
        }
        callback.invoke();
        // Returning true tells Glide the resource was handled here, which is why the target is
        // updated explicitly above. The callback therefore runs after the drawable is set.
        return true;
    }

    final String key;
    final Function0 callback;
    final ImageView imageView;
}
