package com.meldalio.joyn.ui.widget.chat.panorama;

import android.graphics.Bitmap;

/**
 * Hands the blurred preview bitmap to the listener on the handler's thread, without checking the
 * cancelled flag.
 */
final class PreviewTask implements Runnable {
    final PanoramaCreator creator;
    final Bitmap bitmap;

    PreviewTask(PanoramaCreator creator, Bitmap bitmap) {
        this.creator = creator;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        creator.listener.onPreview(bitmap);
    }
}
