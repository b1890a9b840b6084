package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Shows the play button while playback is paused or released and hides it while playing. Progress
 * updates are ignored.
 */
public final class PlaybackListener implements PlaybackHelper.PlaybackListener {

    final PreviewFragment fragment;

    @Override
    public final void onProgress(int position, int duration) {
    }
    @Override
    public final void onPaused() {
        // 0 is View.VISIBLE and 8 is View.GONE.
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), 0);
    }
    @Override
    public final void onReleased() {
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), 0);
    }
    @Override
    public final void onResumed() {
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), 8);
    }
    PlaybackListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
