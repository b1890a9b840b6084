/*
 * Carries one panorama bitmap with its rotation, border flag and last flag, and moves it between
 * components as a Parcelable.
 */
package com.meldalio.joyn.panorama;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import timber.log.Timber;

/**
 * Class which contains panorama information.
 */
public class PanoramaInfo implements Parcelable {

    /**
     * Used by the Android framework to rebuild instances; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<PanoramaInfo> CREATOR = new PanoramaInfoCreator();
    protected final boolean hasBorder;
    protected final boolean isLast;
    protected final float rotation;
    protected final Bitmap bitmap;

    protected PanoramaInfo(Parcel input) {
        // Fields are read in the exact order writeToParcel writes them; changing either order
        // corrupts every later field.
        hasBorder = input.readByte() != 0;
        isLast = input.readByte() != 0;
        rotation = input.readFloat();
        bitmap = input.readParcelable(Bitmap.class.getClassLoader());
    }

    public PanoramaInfo(boolean hasBorder, boolean isLast, float rotation, Bitmap bitmap) {
        this.hasBorder = hasBorder;
        this.isLast = isLast;
        this.rotation = rotation;
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            Timber.d("Placing bitmap in memory with width: %d and height: %d", this.bitmap.getWidth(), this.bitmap.getHeight());
        }
    }

    /**
     * Remove bitmap from memory.
     */
    public final void releaseBitmap() {
        if (bitmap != null) {
            Timber.d("Releasing bitmap in memory with width: %d and height: %d", bitmap.getWidth(), bitmap.getHeight());
            // After recycle the bitmap must not be drawn or parcelled again, though the field
            // still refers to it.
            bitmap.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as single bytes, 1 for true and 0 for false, matching the reader's test
        // against 0.
        dest.writeByte((byte) (hasBorder ? 1 : 0));
        dest.writeByte((byte) (isLast ? 1 : 0));
        dest.writeFloat(rotation);
        dest.writeParcelable(bitmap, flags);
    }

}
