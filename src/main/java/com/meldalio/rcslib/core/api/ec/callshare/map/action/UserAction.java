package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.User;

/**
 * Map action holding one user position as a LatLng, built from a User's point or rebuilt from a
 * Parcel after MapAction.CREATOR reads tag 6.
 */
public class UserAction extends MapAction {
    public static final Parcelable.Creator<UserAction> CREATOR = new UserActionCreator();
    private LatLng point;

    public UserAction() {
    }

    /**
     * The first argument becomes the latitude and the second the longitude, matching the User
     * point's x and y.
     */
    private UserAction(double lon, double navInstruction) {
        point = new LatLng(lon, navInstruction);
    }

    protected UserAction(Parcel in) {
        // Reads only the point, since MapAction.CREATOR has already consumed the tag.
        point = in.readParcelable(UserAction.class.getClassLoader());
    }

    public UserAction(@NonNull User user) {
        this(user.getPoint().x, user.getPoint().y);
    }

    public final LatLng getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(6);
        out.writeParcelable(point, flags);
    }
}
