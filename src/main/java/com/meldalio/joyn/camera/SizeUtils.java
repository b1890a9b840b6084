/*
 * Size arithmetic for camera frames: 16-aligned strides and buffer sizes for YUV data, and the
 * choice of an output size from a device's list. chooseOptimalSize keeps the sizes within maxSize
 * whose aspect ratio matches. From those it takes the smallest that meets minSize, and it falls
 * back to the closest ratio only when none match. chooseClosestSize matches on area and
 * orientation instead. Both start from sizes[0], so an empty array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.meldalio.joyn.camera;

import com.meldalio.joyn.common.Resolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import timber.log.Timber;

public final class SizeUtils {

    /**
     * Half of the given stride, aligned up to 16.
     */
    public static int getUvStride(int yStride) {
        // Integer halving happens before the division by 16.0, so an odd stride drops its
        // remainder. For example, 112 halves to 56, ceil(3.5) gives 4, and the result is 64.
        return (int) Math.ceil(yStride / 2 / 16.0) * 16;
    }

    public static int getYuvBufferSize(Resolution size) {
        int yStride = getYStride(size);
        int uvStride = getUvStride(yStride);
        // A Y plane of yStride by height plus two chroma planes of uvStride by half the height.
        // For example, 640x480 gives yStride 640 and uvStride 320, so the total is 307200 + 153600
        // = 460800.
        return yStride * size.getHeight() + uvStride * size.getHeight() / 2 * 2;
    }

    /**
     * Picks the size whose area is closest to the wanted one, among those with the same orientation.
     */
    static Resolution chooseClosestSize(Resolution[] sizes, Resolution wanted) {
        // Areas are computed as long so that large dimensions cannot overflow int.
        long wantedArea = (long) wanted.getHeight() * wanted.getWidth();
        Resolution selected = sizes[0];
        long minDiff = Long.MAX_VALUE;
        for (Resolution size : sizes) {
            long diff = Math.abs((long) size.getHeight() * size.getWidth() - wantedArea);
            if (diff < minDiff) {
                // A square size, or a square wanted size, never counts as the same orientation, so
                // in that case sizes[0] is returned.
                boolean sameOrientation = (size.getWidth() > size.getHeight() && wanted.getWidth() > wanted.getHeight())
                        || (size.getHeight() > size.getWidth() && wanted.getHeight() > wanted.getWidth());
                if (sameOrientation) {
                    selected = size;
                    minDiff = diff;
                }
            }
        }
        Timber.d("chooseClosestSize finished. Wanted:%s Selected:%s ", wanted, selected);
        return selected;
    }

    static Resolution chooseOptimalSize(Resolution[] sizes, Resolution minSize, Resolution maxSize,
            Resolution aspectRatio) {
        List<Resolution> bigEnough = new ArrayList<>();
        List<Resolution> notBigEnough = new ArrayList<>();
        for (Resolution size : sizes) {
            // Ratios within 0.005 of each other count as equal, so 1280x720 and 1920x1080 both
            // match a 16:9 request.
            if (fitsWithin(size, maxSize) && Math.abs((double) size.getWidth() / size.getHeight()
                    - (double) aspectRatio.getWidth() / aspectRatio.getHeight()) <= 0.005) {
                if (size.getWidth() >= minSize.getWidth() && size.getHeight() >= minSize.getHeight()) {
                    bigEnough.add(size);
                } else {
                    notBigEnough.add(size);
                }
            }
        }
        // Among matches that meet minSize in both dimensions, the smallest area wins. For example,
        // with minSize 1000x600, 1280x720 beats 1920x1080.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        }
        // Otherwise the largest match below minSize is used.
        if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        }
        Timber.w("Did not find any preview size with same aspect ratio, choosing the closest one.");
        float wantedRatio = (float) aspectRatio.getWidth() / aspectRatio.getHeight();
        // If no size fits within maxSize, sizes[0] is returned even when it exceeds maxSize.
        Resolution selected = sizes[0];
        float minDiff = Float.MAX_VALUE;
        for (Resolution size : sizes) {
            if (fitsWithin(size, maxSize)) {
                float diff = Math.abs((float) size.getWidth() / size.getHeight() - wantedRatio);
                if (diff < minDiff) {
                    selected = size;
                    minDiff = diff;
                }
            }
        }
        Timber.d("chooseOptimalSize. SelectedSize:%s MinSize:%s MaxSize:%s", selected, minSize, maxSize);
        return selected;
    }

    private static boolean fitsWithin(Resolution size, Resolution maxSize) {
        return size.getWidth() <= maxSize.getWidth() && size.getHeight() <= maxSize.getHeight();
    }

    /**
     * Largest dimension of the size, aligned up to 16.
     */
    public static int getYStride(Resolution size) {
        // Uses the larger dimension, so 640x480 and 480x640 give the same stride; a 1000-wide size
        // rounds up to 1008.
        return (int) Math.ceil((size.getWidth() > size.getHeight() ? size.getWidth() : size.getHeight()) / 16.0) * 16;
    }

    public static boolean isSupported(Resolution[] sizes, Resolution size) {
        for (Resolution supported : sizes) {
            if (size.equals(supported)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same value as getUvStride(getYStride(size)).
     */
    public static int getUvStride(Resolution size) {
        return (int) Math.ceil(getYStride(size) / 2 / 16.0) * 16;
    }

    static final class CompareSizesByArea implements Comparator<Resolution> {
        @Override
        public final int compare(Resolution first, Resolution second) {
            // Long products and signum keep the result in the range -1 to 1 without int overflow.
            return Long.signum((long) first.getWidth() * first.getHeight()
                    - (long) second.getWidth() * second.getHeight());
        }
    }
}
