// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): a line kept in its map's polyline list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;
    private boolean visible = true;

    /** The map passes the list that holds its polylines; remove() takes the line out of it. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    /** A copy, like the SDK: changing it does not change the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        List<LatLng> copy = new ArrayList<>(points);
        options.points.clear();
        options.points.addAll(copy);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
