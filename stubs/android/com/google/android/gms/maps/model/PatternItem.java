// Stand-in for the Google Maps SDK class of the same name (Google Play services is absent on these
// machines): one element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
