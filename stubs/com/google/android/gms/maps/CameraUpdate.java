/* Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play services: these machines lack them. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
