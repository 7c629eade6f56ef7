/*
 * Registers for location updates from each enabled provider, GPS first, and keeps the latest fix
 * it is given. Callers check canGetLocation, read latitude and longitude, and call stopUsingGPS to
 * end updates. If neither provider is on, showSettingsAlert offers the system location settings.
 */
package olive.next.aptereada.GPS;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Reads the phone's position from the GPS or the network provider, whichever is on.
 */
public class GPSTracker implements LocationListener {
    /**
     * Update hints: 1000 ms between fixes and 10 metres of movement.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 10;

    private final Context context;
    private final LocationManager locationManager;
    private boolean canGetLocation;
    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Every enabled provider is registered. The starting fix comes from the first provider
            // with a last known location, so a stored GPS fix wins over a network one.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    // Called without a Looper, so the constructor must run on a thread that has
                    // one, such as the main thread; updates arrive on that thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without location permission the call throws and is only logged; with no fix, the
            // getters return 0.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0 while there is no fix, which cannot be told apart from a real 0 here.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Asks the user to turn a location service on, leading to the phone's location settings.
     */
    public void showSettingsAlert() {
        // The context must be able to show a dialog, in practice an Activity; Cancel only closes
        // it.
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void stopUsingGPS() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The newest fix from either provider replaces the old one, whatever its accuracy.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
