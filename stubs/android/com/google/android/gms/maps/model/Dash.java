// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
