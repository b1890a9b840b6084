package com.meldalio.openh264;

import android.view.Surface;

/**
 * Renders YUV frames to a given {@link Surface}.
 */
public class YuvRenderer {
    /**
     * Return code for successful operation.
     */
    public static int successCode = 0;
    /**
     * Return code for unsuccessful operation.
     */
    public static int errorCode = -1;

    static {
        System.loadLibrary("openh264-wrapper");
    }

    /**
     * Configuration string passed to the native renderer.
     */
    private String config;
    /**
     * Handle of the native renderer instance.
     */
    private int nativeHandle;

    /**
     * Create instance of <code>YuvRenderer</code> with the given configuration string.
     *
     * @param configString configuration passed to the native renderer
     */
    public YuvRenderer(String configString) {
        this.config = configString;
    }

    /**
     * Initialize the native renderer for the given surface.
     *
     * @param surface the surface where to render to
     * @return YuvRenderer.successCode or YuvRenderer.errorCode
     */
    public final int attachSurface(Surface surface) {
        nativeHandle = init(config, surface);
        // Only -1 counts as failure; any other value is kept and used as the handle.
        if (nativeHandle == -1) {
            return YuvRenderer.errorCode;
        }

        return YuvRenderer.successCode;
    }

    /**
     * Release the native renderer.
     */
    public final void release() {
        // Passes whatever handle the last attachSurface stored, without checking it.
        destroy(nativeHandle);
    }

    /**
     * Render the given byte array of YUV data to the attached surface
     *
     * @param byteArray the bytes of the YUV image frame
     * @param widthPx   the width in pixels
     * @param heightPx  the height in pixels
     * @param yStride   Y stride
     * @param uvStride  UV stride
     */
    public final void renderFrame(byte[] byteArray, int widthPx, int heightPx, int yStride, int uvStride) {
        // Always uses the stride variant; for unpadded rows pass widthPx as yStride.
        renderToSurfaceWithStride(nativeHandle, byteArray, widthPx, heightPx, yStride, uvStride);
    }

    private static native int init(String config, Surface targetSurface);
    private static native void destroy(int nativeHandle);
    private static native void renderToSurface(int nativeHandle, byte[] byteArray, int widthPx, int heightPx);

    private static native void renderToSurfaceWithStride(int nativeHandle, byte[] byteArray, int widthPx, int heightPx, int yStride, int uvStride);
}
