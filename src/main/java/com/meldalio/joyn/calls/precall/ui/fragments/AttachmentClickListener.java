/*
 * Click handler that PreCallFragment attaches to the picture container. It opens the call composer
 * picture either from a file URI built from the picture's local file or from its remote URL.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class AttachmentClickListener implements View.OnClickListener {

    private final PreCallFragment fragment;

    private final Uri fileUri;

    AttachmentClickListener(PreCallFragment fragment, Uri fileUri) {
        this.fragment = fragment;
        this.fileUri = fileUri;
    }

    @Override
    public final void onClick(View v) {
        // Remote URLs are opened as they are. For other URIs only the path is passed on.
        String scheme = fileUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, fileUri));
            return;
        }
        // For a URI built with Uri.fromFile, getPath gives the file's absolute path.
        IntentLauncher.openFilePath(v.getContext(), fileUri.getPath(), false);
    }
}
