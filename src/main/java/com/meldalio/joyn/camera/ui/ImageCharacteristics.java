/*
 * Mutable value holding an image's rotation, optional filter enhancement and resolution. Equality
 * is by value, so two instances can be compared to tell whether an image was edited.
 * ImageProcessor keeps the live instance it was given and a snapshot made with the copy
 * constructor, and isUnchanged compares the two.
 */
package com.meldalio.joyn.camera.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.common.Resolution;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the image characteristics
 */
public final class ImageCharacteristics {

    /**
     * Rotation in degrees. CancelRotationAction reads it modulo 360 and resets it to 0.
     */
    private int rotation;

    @Nullable
    private FilterOption cameraEnhancement;

    @NonNull
    private Resolution size;

    public ImageCharacteristics(int rotation, @Nullable FilterOption cameraEnhancement, @NonNull Resolution size) {
        Intrinsics.checkParameterIsNotNull(size, "size");

        this.rotation = rotation;
        this.cameraEnhancement = cameraEnhancement;
        this.size = size;
    }

    /**
     * Shallow copy: the enhancement and size references are shared with the source. The two
     * instances diverge only through later setter calls.
     */
    public ImageCharacteristics(ImageCharacteristics other) {
        // Create a copy
        this(other.rotation, other.cameraEnhancement, other.size);
    }

    public final int getRotation() {
        return rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setCameraEnhancement(@Nullable FilterOption cameraEnhancement) {
        this.cameraEnhancement = cameraEnhancement;
    }

    public final void setSize(@NonNull Resolution size) {
        this.size = size;
    }

    @Nullable
    public final FilterOption getCameraEnhancement() {
        return cameraEnhancement;
    }

    @NonNull
    public final Resolution getSize() {
        return size;
    }

    @Override
    public final boolean equals(Object other) {
        // Instances are equal when the rotations match and the enhancement and size are equal by
        // their own equals. Two null enhancements count as equal.
        if (this == other) return true;
        if (!(other instanceof ImageCharacteristics)) return false;

        ImageCharacteristics that = (ImageCharacteristics) other;
        return rotation == that.rotation
                && Intrinsics.areEqual(cameraEnhancement, that.cameraEnhancement)
                && Intrinsics.areEqual(size, that.size);
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier combination over the same three fields as equals, so equal
        // instances hash alike. A null enhancement contributes 0.
        int result = rotation;
        result = 31 * result + (cameraEnhancement != null ? cameraEnhancement.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "ImageCharacteristics(rotation=" + rotation + ", cameraEnhancement=" + cameraEnhancement + ", size=" + size + ")";
    }
}
