package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes preview bytes on a background thread, then hands the result to loadInto on the main
 * thread, unless the cell was reset meanwhile. The result is a BitmapDrawable, or null when there
 * are no bytes.
 */
final class AsyncBitmapLoader extends AsyncTask {
    final GalleryItemViewHolder holder;
    final ImageView imageView;
    final File file;
    final String path;
    final byte[] imageBytes;

    AsyncBitmapLoader(GalleryItemViewHolder holder, ImageView imageView, final byte[] bitmap, String path, File file) {
        this.holder = holder;
        this.imageView = imageView;
        this.imageBytes = bitmap;
        this.path = path;
        this.file = file;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // decodeByteArray returns null for bytes it cannot decode, which yields a drawable without
        // a bitmap.
        return imageBytes != null
                ? new BitmapDrawable(imageView.getContext().getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length))
                : null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        BitmapDrawable previewBitmap = (BitmapDrawable) result;
        holder.loadInto(imageView, path, file, previewBitmap);
    }

    @Override
    protected final void onPreExecute() {
        // Clears the view so the image of a previously bound item does not show while decoding.
        imageView.setImageDrawable(null);
    }
}
