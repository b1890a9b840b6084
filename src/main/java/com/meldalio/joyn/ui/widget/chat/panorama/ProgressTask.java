package com.meldalio.joyn.ui.widget.chat.panorama;

/**
 * Passes a percentage from native stitching code to the listener on the handler's thread.
 */
final class ProgressTask implements Runnable {
    final PanoramaCreator creator;
    final int progress;

    ProgressTask(PanoramaCreator creator, int progress) {
        this.creator = creator;
        this.progress = progress;
    }

    @Override
    public void run() {
        creator.listener.onProgress(progress);
    }
}
