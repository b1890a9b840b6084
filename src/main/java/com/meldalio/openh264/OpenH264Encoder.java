package com.meldalio.openh264;

public class OpenH264Encoder {
    static {
        // Same library as the decoder and renderer; loading it again is a no-op.
        System.loadLibrary("openh264-wrapper");
    }

    //!The request of IDR
    public native void requestIdrFrame();

    public native int init(int quality, int videoWidth, int videoHeight, int frameInterval, int maxFrameRate);

    /**
     * Height comes before width here, unlike encodeWithStride, which takes width first.
     */
    public native byte[][] encode(int height, int width, byte[] input);

    /**
     * Strides cover padded rows, so they may exceed inputW.
     */
    public native byte[][] encodeWithStride(int inputW, int inputH, int strideY, int strideVu, byte[] yuvImage);

    public native void destroy();

    /**
     * Increase the bitrate.
     */
    public native void increaseBitRate();
    /**
     * Decrease the bitrate.
     */
    public native void decreaseBitRate();
    /**
     * Set the video bit rate.
     */
    public native void setBitRate(int bitRate_kbps);

    /**
     *  Get the current target bit rate.
     */
    public native int getBitRate( );
}
