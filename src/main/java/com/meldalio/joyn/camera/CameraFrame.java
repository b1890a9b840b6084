/*
 * Holds one camera frame's pixel bytes with its size and row strides, stamped with the
 * elapsed-realtime clock at construction, and converts it to a FrameBuffer for the media code.
 * Frames compare and hash by that timestamp alone.
 */
package com.meldalio.joyn.camera;

import android.os.SystemClock;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.FrameBuffer;
import com.meldalio.joyn.common.Resolution;

import java.util.Arrays;

public final class CameraFrame {
    private final long timestamp;
    private byte[] data;
    private int width;
    private int height;
    private int yStride;
    private int uvStride;
    private boolean ready;
    private long id;

    public CameraFrame(byte[] data, int width, int height) {
        // Strides are derived from the width and height by SizeUtils when the caller gives none.
        this(data, width, height, SizeUtils.getYStride(new Resolution(width, height)),
                SizeUtils.getUvStride(new Resolution(width, height)));
    }

    public CameraFrame(byte[] data, int width, int height, int yStride, int uvStride) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.yStride = yStride;
        this.uvStride = uvStride;
        // Milliseconds since boot, taken from a monotonic clock, so it is unaffected by wall-clock
        // changes.
        timestamp = SystemClock.elapsedRealtime();
        id = -1;
    }

    public final boolean isReady() {
        return ready;
    }

    public final FrameBuffer toFrameBuffer() {
        return new FrameBuffer(data, width, height, yStride, uvStride);
    }

    public final byte[] getData() {
        return data;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getYStride() {
        return yStride;
    }

    public final int getUvStride() {
        return uvStride;
    }

    @Override
    public final boolean equals(Object other) {
        // Two different frames are equal only when they have the same class and the same
        // millisecond timestamp; pixel data and size are not compared, so two frames created in
        // the same millisecond count as equal.
        if (this != other) {
            if (getClass() != (other != null ? other.getClass() : null)) {
                return false;
            }
            if (!(other instanceof CameraFrame)) {
                return false;
            }
            if (timestamp != ((CameraFrame) other).timestamp) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves, matching
        // equals.
        return (int) (timestamp ^ timestamp >>> 32);
    }

    @Override
    public final String toString() {
        // Prints the whole data array, so the string grows with the frame size.
        return "Frame(data=" + Arrays.toString(data) + ", width=" + width + ", height=" + height + ", yStride=" + yStride + ", uvStride=" + uvStride + ")";
    }
}
