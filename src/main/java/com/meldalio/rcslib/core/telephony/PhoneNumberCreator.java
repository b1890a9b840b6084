/*
 * Parcelable creator that PhoneNumber exposes as CREATOR. It rebuilds each number from the single
 * string written by writeToParcel.
 */
package com.meldalio.rcslib.core.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class PhoneNumberCreator implements Parcelable.Creator {

    @Override
    public PhoneNumber createFromParcel(final Parcel parcel) {
        return new PhoneNumber(parcel);
    }

    @Override
    public PhoneNumber[] newArray(final int size) {
        return new PhoneNumber[size];
    }
}
