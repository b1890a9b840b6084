/*
 * Rebuilds CallSharedInfo objects from a Parcel by reading an item count, then a typed array of
 * items built by ItemCreator.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import android.os.Parcel;
import android.os.Parcelable;

final class CallSharedInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CallSharedInfo(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new CallSharedInfo[i];
    }
}
