/*
 * Delegates decoding to MapAction.CREATOR, where tag 5 builds a RemoveAction; another action type
 * fails the cast, and newArray makes RemoveAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class RemoveActionCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return (RemoveAction) MapAction.CREATOR.createFromParcel(in);
    }

    public final Object[] newArray(int size) {
        return new RemoveAction[size];
    }
}
