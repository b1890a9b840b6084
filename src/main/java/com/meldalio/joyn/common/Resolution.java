/*
 * Holds a mutable width and height pair for camera sizes, built from legacy Camera.Size or
 * android.util.Size arrays. Callers can test or force orientation; swap and makeLandscape change
 * the instance in place, so copy a shared one before changing it.
 */
package com.meldalio.joyn.common;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

public final class Resolution {

    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true, if the orientation of the given resolution matches the requested one.
     */
    public static boolean matchesOrientation(Resolution resolution, boolean isLandscape) {
        // A square counts as portrait here, so it matches only when isLandscape is false.
        boolean isLandscapeResolution = resolution.height < resolution.width;

        return isLandscapeResolution == isLandscape;
    }

    public static Resolution[] fromLegacyCameraSizes(Camera.Size[] size) {
        Resolution[] resolutions = new Resolution[size.length];
        for (int i = 0; i < size.length; i++) {
            resolutions[i] = new Resolution(size[i].width, size[i].height);
        }
        return resolutions;
    }

    /**
     * android.util.Size exists from Android 5.0, so fromCameraSizes needs that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Resolution(Size prev) {
        width = prev.getWidth();
        height = prev.getHeight();
    }

    public static Resolution[] fromCameraSizes(Size[] size) {
        Resolution[] resolutions = new Resolution[size.length];
        for (int i = 0; i < size.length; i++) {
            resolutions[i] = new Resolution(size[i]);
        }
        return resolutions;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Swaps the height with the width
     */
    public final void swap() {
        final int holder = height;
        height = width;
        width = holder;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Returns a new instance through the constructor rather than Object.clone, so the
        // exception is never thrown.
        return copy();
    }

    public final void makeLandscape() {
        // Square and landscape sizes are left unchanged.
        if(height > width) {
            swap();
        }
    }

    public final boolean isPortrait() {
        // Unlike matchesOrientation, this treats a square as not portrait.
        return width < height;
    }

    @Override
    public final boolean equals(Object other) {
        if(other == null)
            return false;

        if(this == other)
            return true;

        if(other instanceof Resolution) {
            final Resolution casted = (Resolution) other;
            return width == casted.width
                && height == casted.height;
        }

        return false;
    }

    public final Resolution copy() {
        return new Resolution(width, height);
    }

    @Override
    public final int hashCode() {
        // Rotates width by 16 bits and XORs in height: 640x480 gives 0x02800000 ^ 0x1E0 =
        // 0x028001E0; equal resolutions always hash equally.
        return height ^ (width << 16 | width >>> 16);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(width);
        builder.append('x');
        builder.append(height);

        return builder.toString();
    }
}
