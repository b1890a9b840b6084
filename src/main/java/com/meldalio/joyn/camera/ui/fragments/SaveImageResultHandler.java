package com.meldalio.joyn.camera.ui.fragments;

import java.io.File;
import timber.log.Timber;

/**
 * Receives the saved file's path, or null when saving failed.
 */
final class SaveImageResultHandler extends b.f.b.k implements b.f.a.b_2 {

    final CameraPreviewFragment fragment;

    @Override
    public final Object a(Object value) {
        String path = (String) value;
        // The snackbar is dismissed on both success and failure.
        CameraPreviewFragment.onSnackbarDismiss(fragment);
        if (path == null) {
            Timber.e("Error while trying to save image");
        } else {
            // Only a successful save deletes the original and non-enhanced pictures before
            // sending. On failure both files are kept. Delete results are ignored.
            Timber.d("Changes were done, send final file= " + path);
            (new File(CameraPreviewFragment.getFilePath(fragment))).delete();
            (new File(CameraPreviewFragment.getNonEnhancementPicPath(fragment))).delete();
            CameraPreviewFragment.onSendFile(fragment, path);
        }

        return b.m.a;
    }

    SaveImageResultHandler(CameraPreviewFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
