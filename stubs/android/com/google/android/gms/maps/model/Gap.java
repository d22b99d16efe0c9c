// Stand-in for the Google Maps SDK class of the same name (Google Play services is absent on these
// machines).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
