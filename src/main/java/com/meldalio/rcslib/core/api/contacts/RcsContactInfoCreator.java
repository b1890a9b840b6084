/*
 * Parcelable creator that rebuilds RcsContactInfo objects from a Parcel and allocates typed
 * RcsContactInfo arrays of the requested size.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;

final class RcsContactInfoCreator implements Parcelable.Creator {
    RcsContactInfoCreator() {
    }

    @Override
    public final Object[] newArray(int size) {
        return new RcsContactInfo[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RcsContactInfo(parcel, (byte) 0);
    }
}
