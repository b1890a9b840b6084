/*
 * Delegates decoding to MapAction.CREATOR by type tag; the cast throws ClassCastException if the
 * parcel holds another action type, and newArray makes BoundsAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class BoundsActionCreator implements Parcelable.Creator {
    BoundsActionCreator() {
    }

    public final Object createFromParcel(Parcel in) {
        return (BoundsAction) MapAction.CREATOR.createFromParcel(in);
    }

    public final Object[] newArray(int size) {
        return new BoundsAction[size];
    }
}
