/*
 * Keeps a marker's state and reports changes, removal and info window toggles to the Owner map.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (no registry serves a map SDK for the support library here; see GoogleMap): a marker on a map; changes redraw the map, remove takes it off. */
public final class Marker {
    /** What a map does when one of its markers changes. */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void onInfoWindowChanged(Marker marker, boolean shown);
    }

    private static int nextId;

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private boolean infoWindowShown;
    private Object tag;
    final float anchorU;
    final float anchorV;

    /**
     * Unlike Google Maps markers, this one keeps no draggable flag or z-index from its options.
     */
    public Marker(Owner owner, MarkerOptions options) {
        synchronized (Marker.class) {
            id = "m" + nextId++;
        }
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        owner.onMarkerChanged(this);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        owner.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.onMarkerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.onMarkerChanged(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.onInfoWindowChanged(this, true);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.onInfoWindowChanged(this, false);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.onMarkerRemoved(this);
    }

    /**
     * These anchor getters are extra to Google Maps, whose Marker only sets an anchor.
     */
    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
