/*
 * Parcelable creator that rebuilds a HistoryId through its Parcel constructor and allocates
 * HistoryId arrays of the requested size.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryIdCreator implements Parcelable.Creator<HistoryId> {
    HistoryIdCreator() {
    }

    @Override
    public final HistoryId createFromParcel(Parcel in) {
        return new HistoryId(in);
    }

    @Override
    public final HistoryId[] newArray(int size) {
        return new HistoryId[size];
    }
}
