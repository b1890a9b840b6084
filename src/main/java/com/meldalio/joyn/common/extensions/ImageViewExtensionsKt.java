/*
 * Loads an image from a Uri into an ImageView, choosing the library by MIME type: GIFs go through
 * Glide as animated GIFs, everything else through Picasso, rotated clockwise by the angle
 * ImageResizeUtils reports for the Uri's path.
 */
package com.meldalio.joyn.common.extensions;

import android.net.Uri;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.brasavik.rcs.utils.ImageResizeUtils;
import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.files.MimeType;

public final class ImageViewExtensionsKt {

    public static final void loadImage(ImageView imageView, Uri uri, MimeType mimeType) {
        // Each check throws if its argument is null, before any loading starts.
        Intrinsics.checkParameterIsNotNull(imageView, "$receiver");
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
        if (mimeType.isGif()) {
            Glide
                    .with(imageView.getContext())
                    .asGif()
                    .load(uri)
                    .into(imageView);
        } else {
            Picasso
                    .with(imageView.getContext())
                    .load(uri)
                    .rotate(ImageResizeUtils.getClockwiseRotation(uri.getPath()))
                    .into(imageView);
        }
    }
}
