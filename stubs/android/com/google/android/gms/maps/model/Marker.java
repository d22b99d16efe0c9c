// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): a marker kept in its map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private float rotation;
    private boolean infoWindowShown;

    /** The map passes the list that holds its markers; remove() takes the marker out of it. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /**
     * These setters write into the MarkerOptions passed to the constructor, so that object changes
     * too, unlike the SDK, whose marker keeps its own state.
     */
    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** Like the SDK, a marker without a title has no info window. */
    public void showInfoWindow() {
        infoWindowShown = options.title != null && options.visible;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
