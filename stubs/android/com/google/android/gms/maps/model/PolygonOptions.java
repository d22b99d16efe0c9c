// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): what a new polygon looks like; GoogleMap.addPolygon copies it into a Polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    List<PatternItem> strokePattern;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokePattern(List<PatternItem> pattern) {
        this.strokePattern = pattern;
        return this;
    }
}
