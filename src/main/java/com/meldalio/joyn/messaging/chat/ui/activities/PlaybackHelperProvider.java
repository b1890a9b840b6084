/*
 * Zero-argument Kotlin lambda that builds a new PlaybackHelper on the application context and
 * resets its scale mode before returning it, so each invocation yields a fresh helper.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.camera.ui.PlaybackHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PlaybackHelperProvider extends Lambda implements Function0 {
    final MediaPreviewActivity activity;

    PlaybackHelperProvider(MediaPreviewActivity mediaPreviewActivity) {
        super(0);
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object invoke() {
        PlaybackHelper playbackHelper = new PlaybackHelper(this.activity.getApplicationContext());
        playbackHelper.resetScaleMode();
        return playbackHelper;
    }
}
