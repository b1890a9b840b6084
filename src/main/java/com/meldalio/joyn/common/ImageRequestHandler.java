/*
 * Lets Picasso load local file URIs whose MIME type, resolved from the URI, is image or video.
 * canHandleRequest filters the requests. load then returns either a full-screen-kind video
 * thumbnail bitmap or a raw input stream for Picasso to decode, and both are reported as loaded
 * from disk.
 */
package com.meldalio.joyn.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Custom loader for Picasso to load local images and video thumbnails
 */
public class ImageRequestHandler extends RequestHandler {

    final Context context;

    public ImageRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        // Only the file scheme qualifies, so content or network URIs go to Picasso's other
        // handlers.
        return "file".equals(data.uri.getScheme()) && (MimeType.fromUri(context, data.uri).isImage() || MimeType.fromUri(context, data.uri).isVideo());
    }

    @Override
    public final Result load(Request data, int networkPolicy) throws IOException {
        InputStream input;
        // The MIME type is resolved again here rather than reused from canHandleRequest.
        if (MimeType.fromUri(context, data.uri).isVideo()) {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            return new Result(thumb, Picasso.LoadedFrom.DISK);
        } else {
            input = FileUtils2.openUriStream(data.uri, context);
            return new Result(input, Picasso.LoadedFrom.DISK);
        }
    }
}
