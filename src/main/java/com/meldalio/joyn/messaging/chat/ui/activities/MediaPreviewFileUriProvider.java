package com.meldalio.joyn.messaging.chat.ui.activities;

import android.net.Uri;

/**
 * Supplies the file URI from the activity's launching intent.
 */
final class MediaPreviewFileUriProvider extends b.f.b.k implements b.f.a.a_2 {
    final MediaPreviewActivity activity;

    MediaPreviewFileUriProvider(MediaPreviewActivity mediaPreviewActivity) {
        super(0);
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object a() {
        // Returns null when the intent carries no EXTRA_FILE_URI extra.
        return (Uri) this.activity.getIntent().getParcelableExtra("EXTRA_FILE_URI");
    }
}
