package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android helper (the served OpenCV Java build has no Android part): copies
 * an 8-bit gray, RGB or RGBA matrix into a bitmap of the same size.
 */
public final class Utils {
    private Utils() {
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols();
        int h = mat.rows();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("Bitmap and Mat sizes differ");
        }
        int channels = CvType.channels(mat.type());
        byte[] data = new byte[w * h * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xFF;
            int g = channels >= 3 ? data[o + 1] & 0xFF : r;
            int b = channels >= 3 ? data[o + 2] & 0xFF : r;
            int a = channels == 4 ? data[o + 3] & 0xFF : 0xFF;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
