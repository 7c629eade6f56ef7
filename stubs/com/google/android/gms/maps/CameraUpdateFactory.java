/* Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play services: these machines lack them. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
