/*
 * Delegates to MapAction.CREATOR, where tag 7 yields a CloseAction without reading more; any other
 * action fails the cast, and newArray makes CloseAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class CloseActionCreator implements Parcelable.Creator {
    CloseActionCreator() {
    }

    public final Object createFromParcel(Parcel in) {
        return (CloseAction) MapAction.CREATOR.createFromParcel(in);
    }

    public final Object[] newArray(int size) {
        return new CloseAction[size];
    }
}
