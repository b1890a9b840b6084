/*
 * Click handler that passes its activity to MediaPreviewActivity's static togglePlayback; the
 * clicked view itself is ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class MediaPreviewClickListener implements View.OnClickListener {
    final MediaPreviewActivity activity;

    MediaPreviewClickListener(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        MediaPreviewActivity.togglePlayback(this.activity);
    }
}
