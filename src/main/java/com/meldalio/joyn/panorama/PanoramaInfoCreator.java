/*
 * Rebuilds PanoramaInfo objects, and arrays of them, from a Parcel for the framework's Parcelable
 * machinery.
 */
package com.meldalio.joyn.panorama;

import android.os.Parcel;
import android.os.Parcelable;

final class PanoramaInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new PanoramaInfo(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PanoramaInfo[size];
    }
}
