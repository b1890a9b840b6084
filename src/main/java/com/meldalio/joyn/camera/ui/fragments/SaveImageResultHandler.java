/*
 * Kotlin one-argument callback for the result of saving an edited image. It receives the saved
 * file's path, or null when saving failed.
 */
package com.meldalio.joyn.camera.ui.fragments;

import java.io.File;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SaveImageResultHandler extends Lambda implements Function1 {

    final PreviewFragment fragment;

    @Override
    public final Object invoke(Object value) {
        String path = (String) value;
        // The snackbar is dismissed first, whether or not saving worked.
        PreviewFragment.onSnackbarDismiss(fragment);
        // A null path is only logged, and nothing is sent or deleted.
        if (path == null) {
            Timber.e("Error while trying to save image");
        } else {
            // On success, the fragment's capture file and non-enhanced copy are deleted, and then
            // the new path is sent.
            Timber.d("Changes were done, send final file= " + path);
            (new File(PreviewFragment.getFilePath(fragment))).delete();
            (new File(PreviewFragment.getNonEnhancementPicPath(fragment))).delete();
            PreviewFragment.onSendFile(fragment, path);
        }

        return Unit.INSTANCE;
    }

    SaveImageResultHandler(PreviewFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
