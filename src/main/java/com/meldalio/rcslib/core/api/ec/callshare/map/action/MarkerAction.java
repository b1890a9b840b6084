/*
 * Map action for a single marker: an id, a LatLng position, a title and a snippet, built from a
 * Marker or read back from a Parcel.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Marker;

public class MarkerAction extends MapAction {
    public static final Parcelable.Creator<MarkerAction> CREATOR = new MarkerActionCreator();
    private LatLng point;
    private String title;
    private String snippet;
    private String id;

    public MarkerAction() {
    }

    /**
     * Expects MapAction.CREATOR to have consumed the tag, then reads id, point, title and snippet
     * in exactly the order writeToParcel writes them; changing one order without the other
     * corrupts every later field.
     */
    protected MarkerAction(Parcel in) {
        id = in.readString();
        point = in.readParcelable(LatLng.class.getClassLoader());
        title = in.readString();
        snippet = in.readString();
    }

    public MarkerAction(@NonNull Marker marker) {
        // The marker point's x becomes the latitude and its y the longitude.
        this(marker.getId(), marker.getPoint().x, marker.getPoint().y, marker.getTitle(), marker.getSnippet());
    }

    private MarkerAction(String id, double longitude, double latitude, String title, String snippet) {
        this.id = id;
        this.point = new LatLng(longitude, latitude);
        this.title = title;
        this.snippet = snippet;
    }

    public final String getId() {
        return id;
    }

    public final LatLng getPoint() {
        return point;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSnippet() {
        return snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(4);
        // Any of these strings may be null; Parcel writeString and readString carry null through.
        out.writeString(id);
        out.writeParcelable(point, flags);
        out.writeString(title);
        out.writeString(snippet);
    }
}
