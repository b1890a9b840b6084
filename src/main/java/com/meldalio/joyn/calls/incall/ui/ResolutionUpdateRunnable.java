/*
 * A task posted to the incoming preview that resizes it to the remote stream's reported width and
 * height.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;

final class ResolutionUpdateRunnable implements Runnable {

    final IncomingPropertiesListener outer;
    final int width;
    final int height;

    ResolutionUpdateRunnable(IncomingPropertiesListener outer, int width, int height) {
        this.outer = outer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        IncomingVideoPreview preview = InCallVideoController.getIncomingPreview(outer.outer);
        // The size is applied to whichever preview the controller holds when the task runs.
        preview.setVideoSize(width, height);
    }
}
