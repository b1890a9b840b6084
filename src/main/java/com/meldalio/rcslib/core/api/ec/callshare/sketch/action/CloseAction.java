package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;

/**
 * Represents the closing of the shared sketch. It carries no data: only its type tag is parcelled.
 */
public class CloseAction extends SketchAction {

    public static final Creator<CloseAction> CREATOR = new CloseActionCreator();

    public CloseAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type tag is all SketchAction.CREATOR needs to rebuild this action.
        dest.writeInt(TYPE_CLOSE);
    }
}
