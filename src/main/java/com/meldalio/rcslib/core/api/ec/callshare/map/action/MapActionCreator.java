/*
 * Central decoder for the map actions: reads the leading int tag each action writes and constructs
 * the matching subclass, which then reads its own fields.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

/*package*/ final class MapActionCreator implements Parcelable.Creator {
    MapActionCreator() {
    }


    public final Object createFromParcel(Parcel in) {
        // each action writes its type tag first in writeToParcel
        int type = in.readInt();
        // For example, tag 1 builds a DrawingAction that reads color, width, points and erase;
        // tags 7 and 2 read nothing more, and an unknown tag throws ParcelFormatException.
        switch (type) {
            case 3:
                return new BoundsAction(in);
            case 7:
                return new CloseAction((byte) 0);
            case 1:
                return new DrawingAction(in);
            case 4:
                return new MarkerAction(in);
            case 5:
                return new RemoveAction(in);
            case 2:
                return new UndoAction((byte) 0);
            case 6:
                return new UserAction(in);
            default:
                throw new ParcelFormatException("Unknown MapAction type: " + type);
        }
    }

    public final Object[] newArray(int size) {
        return new MapAction[size];
    }
}
