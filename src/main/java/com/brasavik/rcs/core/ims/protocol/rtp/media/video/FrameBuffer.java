/*
 * Holds one YUV image as a byte array with its width, height and the row strides of the luma and
 * chroma planes. Equality and hash code come only from the elapsed-realtime millisecond taken at
 * construction, never from the pixel data.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.os.SystemClock;

/**
 * Frame containing a yuv image
 */
public class FrameBuffer {

    public int height;
    public int width;

    public int yStride;
    public int uvStride;

    public byte[] buffer;

    private final long id;

    public FrameBuffer(
        byte[] buffer,
        int width,
        int height,
        int yStride,
        int uvStride
    ) {
        // Two frames built within the same millisecond get the same id and so compare equal.
        this.id = SystemClock.elapsedRealtime();

        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.yStride = yStride;
        this.uvStride = uvStride;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrameBuffer that = (FrameBuffer) o;

        return id == that.id;
    }

    @Override public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
