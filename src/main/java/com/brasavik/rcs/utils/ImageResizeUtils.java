package com.brasavik.rcs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes, downscales and rotates images
 */
public class ImageResizeUtils {

    /**
     * Longest side of an image downscaled without a given size
     */
    private static final int DEFAULT_MAX_SIZE = 1280;

    /**
     * Returns the clockwise rotation that shows the image upright, from its EXIF orientation
     *
     * @param path Image path
     * @return 0, 90, 180 or 270
     */
    public static int getClockwiseRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Returns the bitmap rotated clockwise
     *
     * @param bitmap Bitmap
     * @param rotation Clockwise rotation in degrees
     * @return New rotated bitmap, or null when there is nothing to rotate
     */
    public static Bitmap createRotatedBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation % 360 == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the largest power of two sample size that keeps the decoded image at least as large
     * as the target. With a rotation of 90 or 270 the image is compared turned.
     *
     * @param options Options holding the image size (outWidth, outHeight)
     * @param reqWidth Target width
     * @param reqHeight Target height
     * @param rotation Clockwise rotation of the image
     * @return Sample size, at least 1
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int rotation) {
        int width = options.outWidth;
        int height = options.outHeight;
        if (rotation % 180 != 0) {
            width = options.outHeight;
            height = options.outWidth;
        }
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes an image downscaled to about the target size, and turned upright
     *
     * @param path Image path
     * @param reqWidth Target width
     * @param reqHeight Target height
     * @return Bitmap, or null when the file can't be decoded
     */
    public static Bitmap getDownscaledRotatedBitmap(String path, int reqWidth, int reqHeight) {
        int rotation = getClockwiseRotation(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, rotation);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap rotated = createRotatedBitmap(bitmap, rotation);
        if (rotated != null) {
            bitmap.recycle();
            return rotated;
        }
        return bitmap;
    }

    /**
     * Decodes an image downscaled to a default size, and turned upright
     *
     * @param path Image path
     * @return Bitmap, or null when the file can't be decoded
     */
    public static Bitmap getDownscaledRotatedBitmap(String path) {
        return getDownscaledRotatedBitmap(path, DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE);
    }
}
