/*
 * Delivers one JPEG frame to the session's jpegFrameListener when run, and skips it if the
 * dispatcher's owner has no session config at that moment.
 */
package com.meldalio.joyn.camera;

/** Asynchronously passes frame data */
final class PreviewFrameTask implements Runnable {

    final FrameDispatcher dispatcher;
    /**
     * Frame bytes are stored as given; the task makes no copy.
     */
    final byte[] data;

    /* package */ PreviewFrameTask(FrameDispatcher dispatcher, byte[] data) {
        this.dispatcher = dispatcher;
        this.data = data;
    }

    @Override
    public final void run() {
        if (null != dispatcher.owner.sessionConfig) {
            dispatcher.owner.sessionConfig.jpegFrameListener.onJpegFrame(data);
        }
    }
}
