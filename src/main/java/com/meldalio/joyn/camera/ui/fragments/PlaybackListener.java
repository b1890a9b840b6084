/*
 * Playback callbacks that keep the preview fragment's play button in step with playback. The
 * button is shown when playback pauses or is released, and hidden when it resumes.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.rcslib.utils.ViewUtils;

public final class PlaybackListener implements PlaybackHelper.PlaybackListener {

    final PreviewFragment fragment;

    @Override
    public final void onProgress(int position, int duration) {
    }
    @Override
    public final void onPaused() {
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), View.VISIBLE);
    }
    @Override
    public final void onReleased() {
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), View.VISIBLE);
    }
    @Override
    public final void onResumed() {
        ViewUtils.setVisibilityIfChanged((View) PreviewFragment.getPlayButton(fragment), View.GONE);
    }
    PlaybackListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
