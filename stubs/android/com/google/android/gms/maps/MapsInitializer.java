// Stand-in for the Google Maps SDK class of the same name (the map of Google Play
// services): the in-memory map needs no set-up, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
