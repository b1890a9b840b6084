package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The remote side undid its last map action. It carries no data: only its type tag is parcelled.
 */
public class UndoAction extends MapAction {
    public static final Parcelable.Creator<UndoAction> CREATOR = new UndoActionCreator();

    public UndoAction() {
    }

    /**
     * Used by MapAction.CREATOR once it has read tag 2; nothing follows the tag.
     */
    UndoAction(byte unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(2);
    }
}
