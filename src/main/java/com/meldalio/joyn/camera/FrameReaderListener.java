/*
 * Copies each camera image from an ImageReader into a packed byte array, Y then V then U, dropping
 * row padding and pixel interleave. It passes that array, wrapped with the preview size and
 * strides, to the session's preview frame listener. The array is taken from the owner's
 * previewBuffers pool under bufferLock when externalBufferHandling is set, otherwise newly
 * allocated. If the pool is empty, the frame is closed and dropped.
 */
package com.meldalio.joyn.camera;

import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;
import timber.log.Timber;

final class FrameReaderListener implements ImageReader.OnImageAvailableListener {

    /**
     * Index to keep track of how many frames we skipped.
     */
    private int skippedFrames;

    /**
     * Reference to 'camera' owning this listener.
     */
    final Camera2Controller owner;

    /**
     * Main constructor.
     * @param camera Owner.
     */
    FrameReaderListener(Camera2Controller camera) {
        owner = camera;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        // A null sessionConfig is taken to mean the camera was released, so the image is left
        // unread.
        if (owner.sessionConfig == null) {
            Timber.d("New Image available - camera released, ignoring..");
            return;
        }

        // acquireLatestImage discards older queued images, so slow processing drops frames rather
        // than building a backlog.
        Image frame = imageReader.acquireLatestImage();
        if (frame == null) {
            return;
        }

        byte[] frameBuffer;
        if (owner.sessionConfig.externalBufferHandling) {
            synchronized (owner.bufferLock) {
                if (owner.previewBuffers.size() <= 0) {
                    skippedFrames++;
                    // Logs only on every 100th consecutive drop; the count restarts once a buffer
                    // is available.
                    if (skippedFrames % 100 == 0) {
                        Timber.v("Don't own any buffer atm, returning..", new Object[0]);
                    }
                    frame.close();
                    return;
                }
                skippedFrames = 0;
                frameBuffer = owner.previewBuffers.iterator().next();
                // Removing the buffer from the pool keeps it from being handed to another frame
                // while this one uses it.
                owner.previewBuffers.remove(frameBuffer);
            }
        } else {
            // Without pooling, each frame gets its own new array of previewBufferSize bytes.
            frameBuffer = new byte[owner.previewBufferSize];
        }


        int rowByteBufferPos = 0;
        final Rect cropRect = frame.getCropRect();
        final int width = cropRect.width();
        final int height = cropRect.height();
        final Image.Plane[] planes = frame.getPlanes();

        // Copy pixels from each image plane to frameBuffer taking into account row and pixel
        // stride values. Planes are copied in the order Y, V, U
        final int[] planeOrder = {0, 2, 1};
        for (int planeIndex = 0; planeIndex < planeOrder.length; ++planeIndex) {
            final int plane = planeOrder[planeIndex];

            final ByteBuffer buffer = planes[plane].getBuffer();

            final int rowStride = planes[plane].getRowStride();
            final int pixelStride = planes[plane].getPixelStride();
            // Chroma planes are half size each way: for a 640x480 crop, Y is 307200 bytes and V
            // and U 76800 each, written at offsets 0, 307200 and 384000.
            final int planeCropWidth = plane == 0 ? width : width / 2;
            final int planeCropHeight = plane == 0 ? height : height / 2;

            if (pixelStride == 1 && rowStride == planeCropWidth) {
                // Copy whole plane from buffer to frameBuffer
                buffer.get(frameBuffer, rowByteBufferPos, planeCropWidth * planeCropHeight);
                rowByteBufferPos += planeCropWidth * planeCropHeight;
            } else if (pixelStride == 1) {
                // Copy row by row, skipping the padding at the end of each row
                int rowOffset = rowStride - planeCropWidth;
                byte[] rowOffsetByteArray = new byte[rowOffset];
                for (int i = 0; i < planeCropHeight; i++) {
                    buffer.get(frameBuffer, rowByteBufferPos, planeCropWidth);
                    // The skip is clamped to the bytes left, since a plane's last row may end
                    // without padding; without the clamp the read would underflow.
                    buffer.get(rowOffsetByteArray, 0, Math.min(buffer.remaining(), rowOffset));
                    rowByteBufferPos += planeCropWidth;
                }
            } else {
                // Copy pixels one by one respecting both rowStride and pixelStride
                int rowOffset = rowStride / 2 - planeCropWidth;
                byte[] rowByteArray = new byte[rowStride];

                for (int i = 0; i < planeCropHeight; i++) {
                    // Clamped for the same reason, so a final row shorter than rowStride does not
                    // underflow.
                    buffer.get(rowByteArray, 0, Math.min(rowStride, buffer.remaining()));

                    for (int j = 0; j < planeCropWidth; j++) {
                        // Takes every pixelStride-th byte; with pixelStride 2, row bytes 0, 2, 4
                        // and so on.
                        frameBuffer[rowByteBufferPos] = rowByteArray[j * pixelStride];
                        rowByteBufferPos++;
                    }
                    rowByteBufferPos += rowOffset;
                }
            }
        }

        int stride = SizeUtils.getYStride(owner.previewFramesSize);
        int strideChrominance = SizeUtils.getUvStride(stride);
        final CameraFrame cameraFrame = new CameraFrame(frameBuffer, owner.previewFramesSize.getWidth(),
                owner.previewFramesSize.getHeight(), stride, strideChrominance);
        owner.sessionConfig.previewFrameListener.onPreviewFrame(cameraFrame);

        // Closed only after the listener returns; the data it received was already copied out of
        // the Image.
        frame.close();
    }
}
