/*
 * Decodes an UndoAction through SketchAction.CREATOR, which reads the type tag first. The cast
 * throws ClassCastException if the parcel holds another action type.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.Parcelable;

final class UndoActionCreator implements Parcelable.Creator<UndoAction> {
    @Override
    public UndoAction createFromParcel(Parcel in) {
        return (UndoAction) SketchAction.CREATOR.createFromParcel(in);
    }

    @Override
    public UndoAction[] newArray(int size) {
        return new UndoAction[size];
    }
}
