/*
 * Click handler for an attachment in a call log child row: it opens the file at the path part of
 * the stored Uri, using the holder's context.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.net.Uri;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class AttachmentClickListener implements View.OnClickListener {

    final CallLogAdapter.ChildViewHolder holder;
    final Uri uri;

    AttachmentClickListener(CallLogAdapter.ChildViewHolder holder, Uri uri) {
        this.holder = holder;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openFilePath(holder.context, uri.getPath(), false);
    }
}
