// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): one element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    final float length;

    /**
     * Takes only a length, unlike the SDK, whose PatternItem constructor also takes a type.
     */
    PatternItem(float length) {
        this.length = length;
    }
}
