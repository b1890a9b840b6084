/*
 * Rebuilds ObservableScrollView.SavedState from a parcel through its package-visible constructor,
 * and supplies arrays of that type for the raw Creator contract.
 */
package com.meldalio.observableviews;

import android.os.Parcel;

final class SavedStateCreator implements android.os.Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ObservableScrollView.SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ObservableScrollView.SavedState[size];
    }
}
