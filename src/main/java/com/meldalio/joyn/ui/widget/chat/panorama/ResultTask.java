package com.meldalio.joyn.ui.widget.chat.panorama;

import android.net.Uri;

import java.io.File;

/**
 * Delivers the saved panorama's Uri to the listener on the handler's thread.
 */
final class ResultTask implements Runnable {
    final PanoramaCreator creator;
    final Uri uri;

    ResultTask(PanoramaCreator creator, Uri uri) {
        this.creator = creator;
        this.uri = uri;
    }

    @Override
    public void run() {
        if (!creator.cancelled) {
            creator.listener.onResult(uri);
        } else {
            // A cancel that comes after saving still counts: the file is deleted instead of being
            // reported.
            new File(uri.getPath()).delete();
        }
    }
}
