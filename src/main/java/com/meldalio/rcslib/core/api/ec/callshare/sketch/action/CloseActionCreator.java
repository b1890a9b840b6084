/*
 * Decodes a CloseAction through SketchAction.CREATOR, which reads the type tag first. The cast
 * throws ClassCastException if the parcel holds another action type.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.Parcelable;

final class CloseActionCreator implements Parcelable.Creator<CloseAction> {
    @Override
    public CloseAction createFromParcel(Parcel in) {
        return (CloseAction) SketchAction.CREATOR.createFromParcel(in);
    }

    @Override
    public CloseAction[] newArray(int size) {
        return new CloseAction[size];
    }
}
