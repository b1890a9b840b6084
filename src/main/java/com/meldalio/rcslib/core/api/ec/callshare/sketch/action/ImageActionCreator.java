/*
 * Decodes an ImageAction through SketchAction.CREATOR, which reads the type tag first. The cast
 * throws ClassCastException if the parcel holds another action type.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageActionCreator implements Parcelable.Creator<ImageAction> {
    @Override
    public ImageAction createFromParcel(Parcel in) {
        return (ImageAction) SketchAction.CREATOR.createFromParcel(in);
    }

    @Override
    public ImageAction[] newArray(int size) {
        return new ImageAction[size];
    }
}
