package com.meldalio.joyn.calls.precall.ui.fragments;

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
        // Only the URI's path is passed on. Scheme and host are dropped.
        IntentLauncher.openFilePath(v.getContext(), fileUri.getPath(), false);
    }
}
