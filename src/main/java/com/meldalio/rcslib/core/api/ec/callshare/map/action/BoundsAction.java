/*
 * Map action carrying a rectangular LatLngBounds, built from a Bounds' first two points or rebuilt
 * from a Parcel after MapAction.CREATOR has consumed its type tag.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Bounds;

public class BoundsAction extends MapAction {
    public static final Parcelable.Creator<BoundsAction> CREATOR = new BoundsActionCreator();
    private LatLngBounds bounds;

    public BoundsAction() {
    }

    /**
     * The first pair becomes the southwest corner and the second pair the northeast corner;
     * LatLngBounds rejects a southwest latitude above the northeast one.
     */
    private BoundsAction(double minLatitude, double maxLongitude, double maxLatitude, double minLongitude) {
        bounds = new LatLngBounds(new LatLng(minLatitude, maxLongitude), new LatLng(maxLatitude, minLongitude));
    }

    protected BoundsAction(Parcel in) {
        this.bounds = in.readParcelable(LatLngBounds.class.getClassLoader());
    }

    /**
     * Needs at least two points: point 0's x and y fill the first corner and point 1's fill the
     * second.
     */
    public BoundsAction(@NonNull Bounds bounds) {
        this(bounds.getPoints().get(0).x, bounds.getPoints().get(0).y,
             bounds.getPoints().get(1).x, bounds.getPoints().get(1).y);
    }

    public final LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(3);
        out.writeParcelable(bounds, flags);
    }
}
