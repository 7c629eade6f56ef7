/*
 * Shows one exercise of a workout as a page in HomeFragment's pager. From the exercise JSON it
 * builds a Workout record and a list of image URLs. On resume it shows a map with a run button
 * when is_map is "1"; otherwise it cycles the images in an ImageView on a timer, which pause
 * cancels. The Next button saves the record once per user and workout id and moves the shared
 * static pager one page on. On the last page the button reads Finish and instead stops
 * MainActivity's stopwatch, resets its buttons and opens SuccessActivity as a fresh task.
 */
package olive.next.aptereada.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Account.MapTrackingActivity;
import olive.next.aptereada.Account.SuccessActivity;
import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.GPS.GPSTracker;
import olive.next.aptereada.Model.Workout;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment{

    private static final int REQUEST_OAUTH = 1;
    private static final String AUTH_PENDING = "auth_state_pending";
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Saved into and restored from the instance state under AUTH_PENDING; onActivityResult clears
     * it when the REQUEST_OAUTH result comes back.
     */
    private boolean authInProgress = false;
    public ImageView imageView;
    ArrayList<String> imageArr = new ArrayList<>();
    JSONObject data;
    /**
     * imageIndex is the next image to show; len and lastIndex are the size and last index of
     * imageArr as counted on the latest resume.
     */
    int position,imageIndex,len,lastIndex;
    String imageUrl;
    Context con;
    Button next;
    Bitmap smallMarker;
    private GoogleMap googleMap;
    double latitude,longitude;
    GPSTracker gps;
    public MapView mMapView;
    public LinearLayout run;

    /**
     * WorkoutID stays "0" until the JSON id is read, and it is the id the Next button uses to look
     * up saved rows.
     */
    String WorkoutID = "0",workout_time;
    String workout_attachment;
    Dao<Workout,Integer> workoutDao = null;
    Workout workout;
    List<Workout> work;
    SharedPreferences shp;
    DatabaseHelper helper;


    public static String speed;
    public TextView type;


    LocationManager locationManager;
    boolean GpsStatus;
    AlertDialog dialog;
    /**
     * Set only when there are images to cycle; onPause cancels it.
     */
    Timer timer;

    public VideoFragment(){

    }

    /**
     * position is this page's index in the pager, and imageUrl is the path part placed between the
     * server image root and each attachment file name.
     */
    public VideoFragment(JSONObject data,int position,String imageUrl){
        this.data = data;
        this.position = position;
        this.imageUrl = imageUrl;
        // Kept as arguments too, for the system to hand back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("data", data.toString());
        args.putInt("position", position);
        args.putString("imageUrl", imageUrl);
        setArguments(args);
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        try {
            // Null data means the system rebuilt the fragment with the no-arg constructor, so all
            // three values are read back from the arguments.
            if (data == null) {
                data = new JSONObject(getArguments().getString("data"));
                position = getArguments().getInt("position");
                imageUrl = getArguments().getString("imageUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.dot)).getBitmap(), 40,40, false);

        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            shp = getActivity().getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            type = (TextView) v.findViewById(R.id.type);
            next = (Button) v.findViewById(R.id.next);
            run = (LinearLayout) v.findViewById(R.id.run);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            mMapView = (MapView) v.findViewById(R.id.mapView);
            // A MapView must be given its host's lifecycle calls; the rest follow in onResume,
            // onPause, onDestroy and onLowMemory.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            // Initialize GPSTracker
            gps = new GPSTracker(getActivity());
            // The location is read once and the tracker is stopped straight away; if no location
            // is available, latitude and longitude keep their default 0 while the settings alert
            // is shown.
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            } else {
                gps.showSettingsAlert();
            }
            gps.stopUsingGPS();

            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map arrives later through a callback, so the camera uses whatever coordinates
            // the GPS step above left in the fields.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap)
                {
                    googleMap = mMap;
                    try {
                        googleMap.setMyLocationEnabled(true);
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            helper = new DatabaseHelper(getActivity());
            try
            {
                // The week, day and complexity ids of the current exercise are kept in shared
                // preferences, each write applied asynchronously; a missing key throws and skips
                // the rest of this block, including the DAO fetch.
                shp.edit().putString(SharedPrefs.Week_Id, data.getString("week_id")).apply();
                shp.edit().putString(SharedPrefs.Day_Id, data.getString("day_id")).apply();
                shp.edit().putString(SharedPrefs.Complexity_Id, data.getString("complexity_id")).apply();
                workoutDao = helper.getWorkoutDao();
                workout = new Workout();
                workout.setUserId(shp.getString(SharedPrefs.Id, ""));
                workout.setComplexityId(data.getString("complexity_id"));
                workout.setWeekId(data.getString("week_id"));
                workout.setDayId(data.getString("day_id"));
                workout.setWorkoutId(data.getString("id"));
                WorkoutID = data.getString("id");
                // The JSON workout_time text is divided by 60 with integer division, so "90" gives
                // "1" and "300" gives "5"; text that is not a whole number throws here.
                workout.setWorkoutTimeTotal(String.valueOf(Integer.valueOf(data.getString("workout_time")) / 60));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The last page relabels the button, and the click handler below tells the last
                // page apart by that label.
                if(position == HomeFragment.videoPager.getAdapter().getCount()-1){
                    next.setText("Finish");
                }

                workout_time = data.getString("workout_time");

                // Shows the name and the raw workout_time, for example "Squats x 30".
                type.setText(data.getString("name") +" x "+ workout_time);
                workout_attachment = data.getString("workout_attachment");

                // org.json's getString returns the text "null" for a JSON null, so both that text
                // and a Java null mean there are no attachments.
                if (workout_attachment != null && !workout_attachment.equals("null")) {
                    // The attachment field holds a PHP-serialized array, which Pherialize unpacks
                    // into a list of file names.
                    MixedArray arr = Pherialize.unserialize(workout_attachment).toArray();
                    // A view made again lists the images afresh.
                    imageArr.clear();

                    for (int i = 0; i < arr.size(); i++) {

                        // Each URL is the server image root, then imageUrl, then the file name,
                        // with no separator added between them.
                        imageArr.add(i, Server_Url.IMG_URL + imageUrl + arr.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context kept in onAttach to open the map tracking screen.
                    startActivity(new Intent(con,MapTrackingActivity.class));
                }
            });


            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saves a record only if this user has none for this workoutId yet; Next
                        // and Finish move on either way.
                        work = workoutDao.queryBuilder().where().eq("userId", shp.getString(SharedPrefs.Id, "")).and().eq("workoutId", WorkoutID).query();
                        // The lookup matches both the stored user id and WorkoutID, so pressing
                        // Next again on the same exercise adds no second row.
                        if (work == null || work.size() <= 0) {
                            // A run that was never tracked (no Done time) is timed by the
                            // stopwatch like any other exercise.
                            if (data.getString("is_map").equals("1") && !shp.getString(SharedPrefs.Time2, "").isEmpty()){
                                 // With "hh", a 12-hour clock, two times across noon can give a
                                 // wrong gap.
                                 SimpleDateFormat    format    = new SimpleDateFormat("hh:mm:ss");
                                 // Time1 and Time2 are read as clock strings; an unparseable value
                                 // throws, and the click then does nothing beyond printing the
                                 // error.
                                 Date                dateTime1 = format.parse(shp.getString(SharedPrefs.Time1,""));
                                 Date                dateTime2 = format.parse(shp.getString(SharedPrefs.Time2, ""));

                                 // The absolute difference makes the order of the two times
                                 // irrelevant.
                                 long duration = Math.abs(dateTime1.getTime() - dateTime2.getTime());

                                 // Hours, minutes and seconds are not zero-padded: a gap of
                                 // 3,725,000 ms gives "1:2:5".
                                 String time = (int) (duration / (1000 * 60 * 60))+":"+(int) (duration / (1000 * 60)) % 60+":"+(int) (duration / 1000) % 60;

                                workout.setWorkoutTimeDone(time);
                                // The page index is stored with the record; HomeFragment uses the
                                // count of such rows to pick its starting page.
                                workout.setIndex(String.valueOf(position));
                                workoutDao.create(workout);
                            } else {
                                // For other exercises the done time is copied from
                                // MainActivity.workout_time_done as it stands at the moment of the
                                // click.
                                workout.setWorkoutTimeDone(MainActivity.workout_time_done);
                                workout.setIndex(String.valueOf(position));
                                workoutDao.create(workout);
                            }
                        }

                        // Compares against the label set in onCreateView, so changing that text
                        // means changing it in both places.
                        if (next.getText().equals("Finish")) {
                            // Removing the runnable halts the periodic updates, and the elapsed
                            // MillisecondTime is added into TimeBuff before the buttons are reset.
                            MainActivity.handler.removeCallbacks(MainActivity.runnable);
                            MainActivity.TimeBuff += MainActivity.MillisecondTime;
                            MainActivity.start.setEnabled(true);
                            int sdk = android.os.Build.VERSION.SDK_INT;
                            // setBackground exists only from Jelly Bean on, so older platforms
                            // take setBackgroundDrawable; the same split repeats below.
                            if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                MainActivity.startLayout.setBackground(MainActivity.shape);
                            } else {
                                MainActivity.startLayout.setBackgroundDrawable(MainActivity.shape);
                            }
                            MainActivity.pause.setEnabled(false);
                            if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                MainActivity.pauseLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
                            } else {
                                MainActivity.pauseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
                            }

                            // Reset is enabled and given the active shape only while
                            // MainActivity.started is true; otherwise it gets the plain white
                            // border.
                            if (MainActivity.started) {
                                MainActivity.reset.setEnabled(true);
                                if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    MainActivity.resetLayout.setBackground(MainActivity.shape);
                                } else {
                                    MainActivity.resetLayout.setBackgroundDrawable(MainActivity.shape);
                                }
                            } else {
                                MainActivity.reset.setEnabled(false);
                                if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    MainActivity.resetLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
                                } else {
                                    MainActivity.resetLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
                                }
                            }
                            Intent intent = new Intent(con, SuccessActivity.class);
                            // NEW_TASK with CLEAR_TASK drops the current task's activities, so
                            // pressing back on the success screen does not return to the workout.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // Moves the pager in code, since swiping is turned off in
                            // HomeFragment.
                            HomeFragment.videoPager.setCurrentItem(HomeFragment.videoPager.getCurrentItem() + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    catch (Exception e){
        // Any failure while setting up the views is only printed, and the partly prepared view is
        // still returned.
        System.out.println("Exception"+e);
    }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_OAUTH results are handled here; all others go to the base class.
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("GoogleFit", "RESULT_CANCELED");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
        try {
            // Chooses the page mode on every resume: is_map "1" shows the map and the run button,
            // and anything else shows the image view; a missing is_map throws and leaves the views
            // as inflated.
            if (data.getString("is_map").equals("1")) {
                mMapView.setVisibility(View.VISIBLE);
                run.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
                run.setVisibility(View.GONE);
                // The cycle restarts from the first image on each resume, and the counts are taken
                // from imageArr as built in onCreateView.
                imageIndex = 0;
                len = imageArr.size();
                lastIndex = len - 1;
                if (len == 0) {
                    // With no image URLs, the no_image drawable is shown once and no timer is
                    // started.
                    Picasso.with(con).load(R.drawable.no_image).into(imageView);
                } else {
                    // A new Timer is started on every resume and cancelled on pause.
                    timer = new Timer();
                    // The task runs on the Timer's background thread, so it posts each image
                    // change to the UI thread of the activity kept in con.
                    TimerTask updateTask = new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) con).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cycles through the images; at the end it wraps to index 0,
                                    // shows it, and goes on from index 1.
                                    if (imageIndex <= lastIndex) {
                                        Picasso.with(con).load(imageArr.get(imageIndex)).into(imageView);
                                        imageIndex++;
                                    } else {
                                        imageIndex = 0;
                                        Picasso.with(con).load(imageArr.get(imageIndex)).into(imageView);
                                        imageIndex++;
                                    }
                                }
                            });
                        }
                    };
                    // The first image shows after 1 s, then one more every 2 s; with three images
                    // the view shows indexes 0, 1, 2, 0, 1, 2 and so on.
                    timer.scheduleAtFixedRate(updateTask, 1000, 2000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Cancelling here stops the cycle while the page is not resumed; the next onResume creates
        // a new Timer, since a cancelled one cannot be reused.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because mMapView is set only once onCreateView has run.
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreateView.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return type;
    }


}
