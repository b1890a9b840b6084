/*
 * Makes the outgoing preview visible when run; it only ever sets VISIBLE and never hides the
 * preview.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class VideoShareToggleViewTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareToggleViewTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setVisibilityIfChanged(activity.outgoingPreview, View.VISIBLE);
    }
}
