/*
 * Loads a chosen picture into a photo frame and sets the frame's overlays for the upload that
 * follows; an unreadable file shows the failed state instead.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.files.MimeType;

import java.io.File;

final class ImageLoadRunnable implements Runnable {
    final ContactProfileEnCallForm.PhotoFrame holder;
    final File file;

    ImageLoadRunnable(ContactProfileEnCallForm.PhotoFrame photoFrame, File file) {
        this.holder = photoFrame;
        this.file = file;
    }

    @Override
    public final void run() {
        if (file.canRead()) {
            // GIFs go through Glide's asGif so they animate; all other types use the form's
            // injected Picasso, and both center-crop over the same placeholder.
            if (MimeType.fromFile(file).isGif()) {
                com.bumptech.glide.Glide.with(holder.getContext())
                        .asGif()
                        .load(file)
                        .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.bg_call_log_enriched_call_item))
                        .into(holder.pictureImage);
            } else {
                holder.form.picasso.load(file).fit().centerCrop().placeholder(R.drawable.bg_call_log_enriched_call_item).into(holder.pictureImage);
            }

            // Wheel shown, scrim half dark, status and caption hidden; SendingStateRunnable later
            // reverses these alphas.
            holder.loadingWheel.setAlpha(1.0f);
            holder.scrimView.setAlpha(0.5f);
            holder.deliverStatus.setAlpha(0.0f);
            holder.captionView.setAlpha(0.0f);
            holder.form.pictureFile = file;
        } else {
            // Unreadable file: black image, state 3 and the failed caption, while pictureFile
            // keeps its previous value.
            holder.pictureImage.setImageResource(R.color.black);
            holder.deliverStatus.setState(3);
            holder.captionView.setText(R.string.chat_item_state_failed);
        }
    }
}
