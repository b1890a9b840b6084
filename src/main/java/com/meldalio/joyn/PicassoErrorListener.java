package com.meldalio.joyn;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * Picasso listener of the global instance: logs each image that failed to load, with its uri
 * and the cause.
 */
final class PicassoErrorListener implements Picasso.Listener {
    private final Context context;

    PicassoErrorListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        Timber.w(exception, "%1$s could not load image %2$s", context.getPackageName(), uri);
    }
}
