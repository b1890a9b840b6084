package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The remote side closed the shared map. It carries no data: only its type tag is parcelled.
 */
public class CloseAction extends MapAction {
    public static final Parcelable.Creator<CloseAction> CREATOR = new CloseActionCreator();

    public CloseAction() {
    }

    /**
     * Used by MapAction.CREATOR once it has read tag 7; nothing follows the tag.
     */
    CloseAction(byte unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(7);
    }
}
