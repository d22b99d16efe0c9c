// Stand-in for the Google Maps SDK interface of the same name (Google Play services is absent on
// these machines).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
