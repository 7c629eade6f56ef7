/*
 * Runs the day's workout screen. onCreate sends a user with no stored plan choice to
 * PlansActivity. Otherwise it builds the stopwatch and the music sheet, then asks the server for
 * the day's exercises and places HomeFragment or NoWorkoutFragment in the container. The stopwatch
 * is a Runnable that reposts itself on a main-thread Handler once a second, adding the time since
 * the last start to the time banked at earlier pauses. Its state lives in static fields, so it
 * outlives a single activity instance within the process, and the start, pause and reset handlers
 * leave enabled only the buttons that make sense next.
 */
package olive.next.aptereada.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import olive.next.aptereada.Adapter.SongAdapter;
import olive.next.aptereada.Dialog.ShowDialog;
import olive.next.aptereada.Fragment.HomeFragment;
import olive.next.aptereada.Fragment.NoWorkoutFragment;
import olive.next.aptereada.Model.Song;
import olive.next.aptereada.MyfitnessApplication;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Snack.SnackBar;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONObject;

/**
 * The day's workout: the exercise pages (HomeFragment) or NoWorkoutFragment, a stopwatch and the
 * music sheet. The fragments and SongAdapter reach the stopwatch and the sheet through the public
 * static members.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Main-thread Handler that reruns the tick; pause removes the pending tick from it.
     */
    public static Handler handler;
    public static Runnable runnable;
    /**
     * StartTime is the uptime clock reading at the last start, so time in deep sleep is not
     * counted. MillisecondTime is the time since that start, TimeBuff the total banked at pauses,
     * and UpdateTime their sum, which showTime displays.
     */
    public static long MillisecondTime, StartTime, TimeBuff, UpdateTime;
    /**
     * True from a start until the next reset; a pause leaves it true.
     */
    public static boolean started;
    public static Button start, pause, reset, music;
    public static LinearLayout startLayout, pauseLayout, resetLayout;
    /** The background of an enabled stopwatch button. */
    public static Drawable shape;
    /** The stopwatch's time as h:m:s, saved with the exercise being done. */
    public static String workout_time_done = "0:0:0";
    /**
     * Built once in onCreate with the music_sheet layout; openMusic refills its list each time
     * before showing it.
     */
    public static BottomSheetDialog sheetDialog;
    public static int opened;

    Toolbar toolbar;
    TextView timer, settings;
    LinearLayout mainLayout;
    Context context;
    SharedPreferences shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        // A user who has not picked a plan and a complexity yet does that first.
        if (!shp.getBoolean(SharedPrefs.FirstTime, false)) {
            // Finishing and returning before setContentView keeps this screen out of the back
            // stack and skips every view lookup below.
            startActivity(new Intent(context, PlansActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.mainLayout);
        toolbar = findViewById(R.id.toolbar);
        timer = findViewById(R.id.timer);
        settings = findViewById(R.id.settings);
        start = findViewById(R.id.start);
        pause = findViewById(R.id.pause);
        reset = findViewById(R.id.reset);
        startLayout = findViewById(R.id.startLayout);
        pauseLayout = findViewById(R.id.pauseLayout);
        resetLayout = findViewById(R.id.resetLayout);
        music = findViewById(R.id.music);
        setSupportActionBar(toolbar);

        // Background for enabled buttons; setButton swaps in border_white for disabled ones.
        shape = getResources().getDrawable(R.drawable.border_color);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick recomputes from the clock instead of adding 1000, so late ticks do not
                // make the display drift. For example, 10 s after resuming with TimeBuff 65000,
                // UpdateTime is 75000 and the display reads 00:01:15.
                MillisecondTime = SystemClock.uptimeMillis() - StartTime;
                UpdateTime = TimeBuff + MillisecondTime;
                showTime();
                // Reposting itself keeps the tick running until pause removes it.
                handler.postDelayed(this, 1000);
            }
        };
        // Shows the stored UpdateTime at once: 00:00:00 on a fresh start, or the retained value if
        // the static fields survived an earlier instance.
        showTime();

        sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.music_sheet);

        start.setOnClickListener(this);
        pause.setOnClickListener(this);
        reset.setOnClickListener(this);
        music.setOnClickListener(this);
        settings.setOnClickListener(this);

        loadWorkout();
    }

    private void showTime() {
        // Truncates to whole seconds. UpdateTime 3725999 gives 3725 s, shown as 01:02:05, while
        // workout_time_done gets the unpadded 1:2:5.
        int seconds = (int) (UpdateTime / 1000);
        workout_time_done = seconds / 3600 + ":" + (seconds / 60) % 60 + ":" + seconds % 60;
        timer.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    private void setButton(Button button, LinearLayout layout, boolean enabled) {
        button.setEnabled(enabled);
        layout.setBackground(enabled ? shape : getResources().getDrawable(R.drawable.border_white));
    }

    @Override
    public void onClick(View v) {
        if (v == start) {
            // A fresh reading at each start; the time before any pause sits in TimeBuff, so
            // resuming continues from the paused total.
            StartTime = SystemClock.uptimeMillis();
            // post runs the first tick right away rather than after a second.
            handler.post(runnable);
            started = true;
            setButton(start, startLayout, false);
            setButton(pause, pauseLayout, true);
            setButton(reset, resetLayout, false);
        } else if (v == pause) {
            // Banks the elapsed time as of the last tick; the next start measures from a new
            // StartTime.
            TimeBuff += MillisecondTime;
            handler.removeCallbacks(runnable);
            setButton(start, startLayout, true);
            setButton(pause, pauseLayout, false);
            setButton(reset, resetLayout, true);
        } else if (v == reset) {
            // Reset is enabled by pause and disabled by start, so no tick is pending when the
            // counters are cleared; start keeps the state pause gave it.
            MillisecondTime = 0;
            StartTime = 0;
            TimeBuff = 0;
            UpdateTime = 0;
            started = false;
            showTime();
            setButton(reset, resetLayout, false);
        } else if (v == music) {
            openMusic();
        } else if (v == settings) {
            startActivity(new Intent(context, SettingsActivity.class));
        }
    }

    /**
     * Asks the server for the user's next day of exercises; none left shows NoWorkoutFragment.
     */
    private void loadWorkout() {
        final ShowDialog dialog = new ShowDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        // A missing id is sent as an empty string rather than left out.
        params.put("user_id", shp.getString(SharedPrefs.Id, ""));
        params.put("complexity_id", shp.getString(SharedPrefs.Complexity_Id, ""));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Server_Url.GET_WORKOUT, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    Fragment fragment;
                    // Any status other than "failed" counts as success, and its "data" object
                    // drives HomeFragment. A missing status or data throws and is only logged,
                    // leaving the container unchanged.
                    if (!response.getString("status").equals("failed")) {
                        fragment = new HomeFragment(response.getJSONObject("data"));
                    } else {
                        fragment = new NoWorkoutFragment();
                    }
                    // commitAllowingStateLoss lets the swap go through even if the response
                    // arrives after the activity has saved its state.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed on both paths, so a failed request does not
                // leave it up.
                dialog.dismiss();
                new SnackBar(mainLayout, "Something went wrong", 0);
            }
        });
        MyfitnessApplication.getRequestQueue(context).add(request);
    }

    /**
     * Lists the phone's songs in the music sheet.
     */
    private void openMusic() {
        List<Song> songs = new ArrayList<>();
        // Columns are requested in the order Song's constructor takes them (title, artist,
        // duration, file path), so indexes 0 to 3 map straight across. Only rows flagged as music
        // are kept, sorted by title.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor just yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
        }
        // One player for every sheet, so a song that is playing can still be paused.
        MediaPlayer player = SongAdapter.mMediaPlayer != null ? SongAdapter.mMediaPlayer : new MediaPlayer();
        ListView songList = sheetDialog.findViewById(R.id.songList);
        // A new adapter at each opening, so songs added since the last opening appear.
        songList.setAdapter(new SongAdapter(context, songs, player));
        sheetDialog.show();
    }
}
