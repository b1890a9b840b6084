/*
 * Delegates decoding to MapAction.CREATOR, where tag 6 builds a UserAction; another action type
 * fails the cast, and newArray makes UserAction arrays.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class UserActionCreator implements Parcelable.Creator {
    UserActionCreator() {
    }

    public final Object createFromParcel(Parcel in) {
        return (UserAction) MapAction.CREATOR.createFromParcel(in );
    }

    public final Object[] newArray(int size) {
        return new UserAction[size];
    }
}
