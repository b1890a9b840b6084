package com.meldalio.joyn.camera;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * Reads each JPEG the camera writes into the picture reader and hands its bytes to the session's
 * JpegFrameListener on the main thread.
 */
final class FrameDispatcher implements ImageReader.OnImageAvailableListener {

    final Camera2Controller owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* package */ FrameDispatcher(Camera2Controller owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            return;
        }
        // A JPEG image has a single plane holding the whole compressed picture. The bytes are
        // copied out so the image can go back to the reader at once.
        byte[] data;
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        } finally {
            image.close();
        }
        mainHandler.post(new PreviewFrameTask(this, data));
    }
}
