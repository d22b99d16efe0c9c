// Stand-in for the Google Maps SDK interface of the same name (the map of Google Play
// services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
