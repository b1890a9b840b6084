package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;

/**
 * Represents the undoing of the last sketch action. It carries no data: only its type tag is parcelled.
 */
public class UndoAction extends SketchAction {

    public static final Creator<UndoAction> CREATOR = new UndoActionCreator();

    public UndoAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type tag is all SketchAction.CREATOR needs to rebuild this action.
        dest.writeInt(TYPE_UNDO);
    }
}
