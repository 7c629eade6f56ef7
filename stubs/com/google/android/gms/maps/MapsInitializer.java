/* Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play services: these machines lack them. */
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to load: the stand-in needs no Play services. */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
