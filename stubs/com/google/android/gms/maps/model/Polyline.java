/*
 * Keeps a line's points and look and reports changes and removal to its Owner map, copying the
 * point list in and out.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): a line on a map; changes redraw the map, remove takes it off. */
public final class Polyline {
    /** What a map does when one of its lines changes. */
    public interface Owner {
        void onPolylineChanged(Polyline polyline);

        void onPolylineRemoved(Polyline polyline);
    }

    private static int nextId;

    private final String id;
    private final Owner owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean geodesic;
    private boolean visible;
    private Object tag;

    public Polyline(Owner owner, PolylineOptions options) {
        synchronized (Polyline.class) {
            id = "pl" + nextId++;
        }
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
        geodesic = options.geodesic;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        owner.onPolylineChanged(this);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        owner.onPolylineChanged(this);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        owner.onPolylineChanged(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        owner.onPolylineChanged(this);
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    /**
     * Unlike the other setters here, and unlike Google Maps, a geodesic change does not notify the
     * owner, so nothing is redrawn.
     */
    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.onPolylineChanged(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.onPolylineRemoved(this);
    }
}
