/*
 * Delegates to MapAction.CREATOR, where tag 2 yields an UndoAction without reading more; any other
 * action fails the cast, and newArray makes UndoAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class UndoActionCreator implements Parcelable.Creator {
    UndoActionCreator() {
    }


    public final Object createFromParcel(Parcel in) {
        return (UndoAction) MapAction.CREATOR.createFromParcel(in);
    }

    public final Object[] newArray(int size) {
        return new UndoAction[size];
    }
}
