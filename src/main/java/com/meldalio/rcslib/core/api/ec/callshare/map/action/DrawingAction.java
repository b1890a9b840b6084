/*
 * Map action for one stroke: a color, a width, an erase flag and an ordered list of LatLng points,
 * built from a Drawing or rebuilt from a Parcel after MapAction.CREATOR has read its tag.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Drawing;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Point;

import java.util.ArrayList;
import java.util.List;

public class DrawingAction extends MapAction {
    public static final Parcelable.Creator<DrawingAction> CREATOR = new DrawingActionCreator();
    private int color;
    private float width;
    /**
     * Starts as an empty list so the Parcel constructor's readTypedList has a list to append into.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    private boolean erase;

    public DrawingAction() {
    }

    private DrawingAction(int color, float width, boolean erase) {
        this.color = color;
        this.width = width;
        this.erase = erase;
    }

    /**
     * Reads fields in the same order writeToParcel writes them after the tag; any stored erase
     * value other than 1 reads back as false.
     */
    protected DrawingAction(Parcel in) {
        this.color = in.readInt();
        this.width = in.readFloat();
        in.readTypedList(points, LatLng.CREATOR);
        this.erase = in.readInt() == 1;
    }

    public DrawingAction(@NonNull Drawing drawing) {
        this(drawing.getColor(), drawing.getWidth(), drawing.isErase());
        for (Point point : drawing.getPoints()) {
            // Each point's x becomes the latitude and its y the longitude, kept in the Drawing's
            // order.
            addPoint(point.x, point.y);
        }
    }

    public final int getColor() {
        return color;
    }

    public final float getWidth() {
        return width;
    }

    public final boolean isErase() {
        return erase;
    }

    /**
     * Returns the live list, so changes made by the caller alter this action.
     */
    public final List<LatLng> getPoints() {
        return this.points;
    }

    private void addPoint(double longitude, double latitude) {
        if (points == null) {
            points = new ArrayList<LatLng>();
        }
        points.add(new LatLng(longitude, latitude));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // type tag read back by MapAction.CREATOR
        out.writeInt(1);
        out.writeInt(color);
        out.writeFloat(width);

        out.writeTypedList(points);
        out.writeInt(erase ? 1 : 0);
    }
}
