/*
 * Click handler for an attachment preview in a call log child row; it passes only the stored Uri's
 * path and the holder's context to IntentLauncher.openFilePath.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.net.Uri;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class AttachmentPreviewClickListener implements View.OnClickListener {

    final CallLogAdapter.ChildViewHolder holder;
    final Uri uri;

    AttachmentPreviewClickListener(CallLogAdapter.ChildViewHolder holder, Uri uri) {
        this.holder = holder;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openFilePath(holder.context, uri.getPath(), false);
    }
}
