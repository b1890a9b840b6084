/*
 * Delegates decoding to MapAction.CREATOR, where tag 1 builds a DrawingAction; another action type
 * fails the cast, and newArray makes DrawingAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class DrawingActionCreator implements Parcelable.Creator {
    DrawingActionCreator() {
    }

    public final Object createFromParcel(Parcel in) {
        return (DrawingAction) MapAction.CREATOR.createFromParcel(in);
    }

    public final Object[] newArray(int size) {
        return new DrawingAction[size];
    }
}
