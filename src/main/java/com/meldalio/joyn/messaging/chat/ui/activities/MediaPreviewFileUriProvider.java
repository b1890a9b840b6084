/*
 * Zero-argument Kotlin lambda that returns the Uri stored under the intent extra EXTRA_FILE_URI of
 * the preview activity, or null when the extra is absent.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.net.Uri;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MediaPreviewFileUriProvider extends Lambda implements Function0 {
    final MediaPreviewActivity activity;

    MediaPreviewFileUriProvider(MediaPreviewActivity mediaPreviewActivity) {
        super(0);
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object invoke() {
        return (Uri) this.activity.getIntent().getParcelableExtra("EXTRA_FILE_URI");
    }
}
