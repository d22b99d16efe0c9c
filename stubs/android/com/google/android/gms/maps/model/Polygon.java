// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): a polygon kept in its map's polygon list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final PolygonOptions options;

    /** The map passes the list that holds its polygons; remove() takes the polygon out of it. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
