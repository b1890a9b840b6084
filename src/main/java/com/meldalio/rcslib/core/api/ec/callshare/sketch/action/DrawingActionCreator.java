/*
 * Decodes a DrawingAction through SketchAction.CREATOR, which reads the type tag first. The cast
 * throws ClassCastException if the parcel holds another action type.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.Parcelable;

final class DrawingActionCreator implements Parcelable.Creator<DrawingAction> {
    @Override
    public DrawingAction createFromParcel(Parcel in) {
        return (DrawingAction) SketchAction.CREATOR.createFromParcel(in);
    }

    @Override
    public DrawingAction[] newArray(int size) {
        return new DrawingAction[size];
    }
}
