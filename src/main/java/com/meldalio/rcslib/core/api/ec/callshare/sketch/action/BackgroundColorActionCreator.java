/*
 * Rebuilds a BackgroundColorAction by handing the parcel to SketchAction.CREATOR, which reads the
 * type tag, and casting the result. A parcel holding another action type makes the cast throw
 * ClassCastException.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.Parcelable;

final class BackgroundColorActionCreator implements Parcelable.Creator<BackgroundColorAction> {
    @Override
    public BackgroundColorAction createFromParcel(Parcel in) {
        return (BackgroundColorAction) SketchAction.CREATOR.createFromParcel(in);
    }

    @Override
    public BackgroundColorAction[] newArray(int size) {
        return new BackgroundColorAction[size];
    }
}
