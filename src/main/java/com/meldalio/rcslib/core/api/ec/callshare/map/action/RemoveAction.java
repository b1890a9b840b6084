/*
 * Map action naming, by its id string, the item to remove; tag 5 precedes the id in the parcel.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoveAction extends MapAction {
    public static final Parcelable.Creator<RemoveAction> CREATOR = new RemoveActionCreator();
    private String id;

    public RemoveAction() {
    }

    /**
     * Assumes MapAction.CREATOR already read the tag; a null id written by writeToParcel reads
     * back as null.
     */
    protected RemoveAction(Parcel in) {
        id = in.readString();
    }

    public RemoveAction(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(5);
        out.writeString(id);
    }
}
