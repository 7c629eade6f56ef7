/*
 * Records a run on a map. On start it saves the start time, takes one starting fix from
 * GPSTracker, and builds the MapView. Once the map is ready it centres on that fix and, if both
 * location permissions are held, subscribes to network-provider updates. If they are not,
 * onRequestPermissionsResult subscribes once they are granted. Each update adds the straight-line
 * distance from the previous point to dist, draws that segment in red, and refreshes the snapshot
 * bitmap that the share button sends. Done saves the end time and the distance in km to shared
 * preferences and closes the screen.
 */
package olive.next.aptereada.Account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import olive.next.aptereada.GPS.GPSTracker;
import olive.next.aptereada.Model.Point;
import olive.next.aptereada.R;
import olive.next.aptereada.Utility.SharedPrefs;

public class MapTrackingActivity extends AppCompatActivity
{
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 0;
    /**
     * Request code for the share chooser started with startActivityForResult.
     */
    public static final int WAITCODE = 100;

    Context context;
    GPSTracker gps;
    private static double currentLat;
    private static double currentLon;
    ArrayList<Point> points;
    /**
     * latitude/longitude hold the latest point and prevLatitude/prevLongitude the one before it;
     * the listener shifts them on every update.
     */
    double latitude, longitude, prevLatitude, prevLongitude;
    LatLng latLng;

    Button done, share;

    DecimalFormat df;
    /**
     * Running total in metres. It is divided by 1000 for every displayed or saved value.
     */
    float dist = 0;
    TextView distance;

    private GoogleMap googleMap;
    MapView mMapView;
    private LocationManager locationManager;
    private String provider;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    private ArrayList<LatLng> routePoints;

    private Polyline line;

    /**
     * bitmap holds the most recent map snapshot. It stays null until the first snapshot callback,
     * and share does nothing until then.
     */
    Bitmap smallMarkerStart, smallMarkerStop, bitmap;

    SharedPreferences shp;
    String startAddress, endAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_tracking);
        context = this;

        // Shows at most two decimals. Example: dist 1234.567 m gives 1.234567 km, displayed as
        // "1.23".
        df= new DecimalFormat();
        df.setMaximumFractionDigits(2);

        gps = new GPSTracker(context);
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        // Start time as 12-hour hh:mm:ss text; done pairs it with Time2 under the same format.
        String time1 = new SimpleDateFormat("hh:mm:ss").format(new Date());
        shp.edit().putString(SharedPrefs.Time1, time1).apply();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkPermission())
            {

            }
            else
            {
                requestPermission();
            }
        }

        // 100×100 copy of the exit drawable, scaled without filtering; ShowDirection replaces it
        // with the 80×80 start marker.
        smallMarkerStart = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.exit)).getBitmap(), 100, 100, false);

        // GPSTracker is only asked for the starting fix and is then stopped; route points come
        // from the LocationManager listener instead. With no fix, latitude and longitude stay 0.
        if (gps.canGetLocation())
        {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }
        else
        {
            gps.showSettingsAlert();
        }
        gps.stopUsingGPS();

        routePoints = new ArrayList<LatLng>();

        mMapView = (MapView) findViewById(R.id.mapView);
        distance = (TextView) findViewById(R.id.distance);
        distance.setText("Distance Travelled : 0 Km");

        done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time2 = new SimpleDateFormat("hh:mm:ss").format(new Date());
                shp.edit().putString(SharedPrefs.Time2, time2).apply();
                // Saves the distance in km as formatted text. Example: 2500 m is saved as "2.5".
                shp.edit().putString(SharedPrefs.Distance, String.valueOf(df.format(dist/1000))).apply();
                finish();
            }
        });

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent= new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Nothing to share before the map has drawn, or when the image cannot be saved.
                if (bitmap == null)
                    return;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Saves the snapshot to the device's image store and returns a content URI string,
                // or null when it can't be stored.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", null);
                if (path == null)
                    return;
                Uri imageUri = Uri.parse(path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Apte Reada");
                String text = "Hello friends,\nThis is my running workout route for today.";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // WAITCODE comes back with the chooser's result.
                startActivityForResult(Intent.createChooser(shareIntent,"Share Image"), WAITCODE);
            }
        });

        // A MapView does not follow the activity lifecycle by itself; here it is created and
        // resumed straight away, before the map is requested.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback()
        {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(GoogleMap mMap)
            {
                googleMap = mMap;
                // The first snapshot is taken once tiles finish loading, so share works before any
                // movement has been recorded.
                googleMap.setOnMapLoadedCallback(mapLoadedCallback);
                if (checkPermission())
                    googleMap.setMyLocationEnabled(true);

                // Centres on the starting fix at zoom 17. With no fix, this is 0,0 until updates
                // arrive.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))      // Sets the center of the map to the starting location
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Without the location permission (its dialog may still be open), tracking starts
                // in onRequestPermissionsResult once the user allows it.
                if (checkPermission())
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000, 10, locationListenerGPS);
            }
        });
    }

    /**
     * On each location update it moves the current point into prev, stores the new point, adds the
     * segment length to dist, and refreshes the label and the drawn track.
     */
    LocationListener locationListenerGPS = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double newLatitude = location.getLatitude();
            double newLongitude = location.getLongitude();

            // With no start fix from the GPS, the run starts at its first update.
            if (latitude == 0 && longitude == 0)
            {
                latitude = newLatitude;
                longitude = newLongitude;
            }

            // When there was no start fix, prev equals the new point here, so the first segment
            // has length 0.
            prevLatitude = latitude;
            prevLongitude = longitude;

            latitude = newLatitude;
            longitude = newLongitude;

            latLng = new LatLng(latitude, longitude);

            Location startPoint=new Location("");
            startPoint.setLatitude(prevLatitude);
            startPoint.setLongitude(prevLongitude);

            Location endPoint=new Location("");
            endPoint.setLatitude(latitude);
            endPoint.setLongitude(longitude);

            // distanceTo returns metres along the earth's surface. Example: two points about
            // 0.0001° of latitude apart add roughly 11 m.
            dist += endPoint.distanceTo(startPoint);

            distance.setText("Distance Travelled : " + df.format(dist / 1000) + " Km");

            drawTrack(latitude, longitude, prevLatitude, prevLongitude);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Adds one two-point red polyline per update, so the route is many short separate lines.
     * googleMap is never null here, because updates are only requested after the map is ready.
     */
    private void drawTrack(double newLatitude, double newLongitude, double previousLatitude,
                           double previousLongitude) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(previousLatitude, previousLongitude));
        polylineOptions.add(new LatLng(newLatitude, newLongitude));
        polylineOptions.width(10);
        polylineOptions.color(Color.RED);

        googleMap.addPolyline(polylineOptions);
        // The image that share sends shows the route drawn so far.
        googleMap.snapshot(snapReadyCallback);
    }

    /**
     * Has no permission check of its own, hence the lint suppression; the caller must already hold
     * location permission. Asks the GPS provider for updates every 500 ms or 10 m.
     */
    @SuppressLint("MissingPermission")
    private void addListenerLocation() {
        this.mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 10, mLocationListener);

    }

    /**
     * Loads 80×80 start and stop markers and computes the elapsed time between the saved Time1 and
     * Time2. Parse failures, such as a missing Time2, are only printed.
     */
    private void ShowDirection()
    {
        try
        {
            smallMarkerStart = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.start)).getBitmap(), 80, 80, false);
            smallMarkerStop = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.stop)).getBitmap(), 80, 80, false);

            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            Date d1 = format.parse(shp.getString(SharedPrefs.Time1, ""));
            Date d2 = format.parse(shp.getString(SharedPrefs.Time2, ""));

            // Uses the absolute difference, so order doesn't matter. Example: Time1 "10:00:00" and
            // Time2 "10:25:30" give 1,530,000 ms, so 0 hours, 25 minutes and 30 seconds, with no
            // zero padding: "0:25:30".
            long diff = Math.abs(d1.getTime() - d2.getTime());
            long diffHours = diff / (60 * 60 * 1000);
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffSeconds = diff / 1000 % 60;
            String duration = diffHours + ":" + diffMinutes + ":" + diffSeconds;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    GoogleMap.OnMapLoadedCallback mapLoadedCallback = new GoogleMap.OnMapLoadedCallback()
    {
        @Override
        public void onMapLoaded()
        {
            googleMap.snapshot(snapReadyCallback);
        }
    };

    final GoogleMap.SnapshotReadyCallback snapReadyCallback = new GoogleMap.SnapshotReadyCallback()
    {
        @Override
        public void onSnapshotReady(Bitmap snapshot)
        {
            // Overwritten by every snapshot; share always sends the latest one.
            bitmap = snapshot;
        }
    };

    /**
     * Both coarse and fine location are required; either one alone returns false.
     */
    private boolean checkPermission()
    {
        int ACL = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int AFL = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return  ((ACL ==  PackageManager.PERMISSION_GRANTED) && (AFL ==  PackageManager.PERMISSION_GRANTED));
    }
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSIONS_MULTIPLE_REQUEST);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_MULTIPLE_REQUEST:
                if(grantResults.length > 0)
                {
                    boolean ACL = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean AFL = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // googleMap and locationManager are both set in onMapReady, so a non-null map
                    // guarantees the manager. If the map isn't ready yet, onMapReady makes the
                    // same permission check itself.
                    if (ACL && AFL && googleMap != null)
                    {
                        googleMap.setMyLocationEnabled(true);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000, 10, locationListenerGPS);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // locationManager stays null if the map never became ready. Removing the listener stops
        // updates arriving after the activity is gone.
        if (locationManager != null)
            locationManager.removeUpdates(locationListenerGPS);
    }
}
