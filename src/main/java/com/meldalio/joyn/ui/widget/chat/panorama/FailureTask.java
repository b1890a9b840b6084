package com.meldalio.joyn.ui.widget.chat.panorama;

/**
 * Reports a failed stitch to the listener on the handler's thread, unless cancel() came first.
 */
final class FailureTask implements Runnable {
    final PanoramaCreator creator;

    FailureTask(PanoramaCreator creator) {
        this.creator = creator;
    }

    @Override
    public void run() {
        if (!creator.cancelled) {
            creator.listener.onFailure();
        }
    }
}
