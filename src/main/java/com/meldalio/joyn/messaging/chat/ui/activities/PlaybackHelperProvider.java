package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.camera.ui.PlaybackHelper;

/**
 * Builds a PlaybackHelper on the application context, not on the activity itself.
 */
final class PlaybackHelperProvider extends b.f.b.k implements b.f.a.a_2 {
    final MediaPreviewActivity activity;

    PlaybackHelperProvider(MediaPreviewActivity mediaPreviewActivity) {
        super(0);
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object a() {
        PlaybackHelper playbackHelper = new PlaybackHelper(this.activity.getApplicationContext());
        // The scale mode is reset before the helper is returned.
        playbackHelper.resetScaleMode();
        return playbackHelper;
    }
}
