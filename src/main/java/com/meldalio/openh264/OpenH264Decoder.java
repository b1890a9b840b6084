package com.meldalio.openh264;

import android.view.Surface;

public class OpenH264Decoder {
    public static int defaultThreadCount = 2;

    /**
     * Decoding state returned when a reference picture is lost: decoding can only go on from a
     * new IDR frame.
     */
    public static final int DS_REF_LOST = 0x02;

    static {
        // Runs once at class initialization; UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("openh264-wrapper");
    }

    public native void init(String fragmentType);

    public native int setSurface(Surface surface);

    public native int[][] decode(byte[] input);

    /**
     * Same input as decode, with a flag passed through to native code.
     */
    public native int[][] decodeWithSurface(byte[] input, boolean vi);

    public native void destroy();

}
