package com.meldalio.rcslib.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for dealing with {@link Parcelable} classes
 */
public final class ParcelUtils {
    /**
     * Reads typed {@link Parcelable} array from a {@link Parcel}.
     * @param clazz Class of type {@link Parcelable} to read from parcel
     * @param parcel Parcel to read from.
     * @return Array of type of parcelable. Maybe null;
     */
    public static <T extends Parcelable> T[] readParcelableArray(Class<T> clazz, Parcel parcel) {
        // A null parcel yields null rather than an empty array.
        Parcelable[] parcelableArray = parcel != null ? parcel.readParcelableArray(clazz.getClassLoader()) : null;
        if (parcelableArray != null) {
            List<T> parcelableList = new ArrayList<T>();
            for (Parcelable p : parcelableArray) {
                parcelableList.add((T)p);
            }

            // Copied into an array created for clazz, since the Parcelable[] read back cannot be
            // cast to T[]. An element of another type makes toArray throw.
            return parcelableList.toArray((T[])Array.newInstance(clazz, parcelableList.size()));
        }

        return null;
    }
}
