/*
 * On creation, sends every locally stored Workout row of the signed-in user to the server in one
 * POST. If the reply's status is anything but "failed", it deletes exactly those rows. A failed
 * reply or a network error leaves the rows in place, so they are sent again the next time this
 * screen opens. The screen also shows a two-image pager and a button to TrackScheduleActivity.
 */
package olive.next.aptereada.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.dao.Dao;

import java.util.Arrays;
import java.util.List;

import olive.next.aptereada.Adapter.SlidingImageAdapter;
import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.Dialog.ShowDialog;
import olive.next.aptereada.Model.Workout;
import olive.next.aptereada.MyfitnessApplication;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Snack.SnackBar;
import olive.next.aptereada.Users.TrackScheduleActivity;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown when the day's last exercise is finished: sends the day's saved exercises to the server
 * and, once it has them, removes them here so the next day starts at its first page.
 */
public class SuccessActivity extends AppCompatActivity {

    LinearLayout mainLayout;
    ViewPager imagePager;
    Button history;
    Context context;
    SharedPreferences shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        context = this;
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        mainLayout = findViewById(R.id.mainLayout);
        imagePager = findViewById(R.id.imagePager);
        history = findViewById(R.id.history);

        imagePager.setAdapter(new SlidingImageAdapter(getSupportFragmentManager(), Arrays.asList(R.drawable.claps, R.drawable.logo)));
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TrackScheduleActivity.class));
            }
        });

        saveWorkout();
    }

    private void saveWorkout() {
        try {
            final Dao<Workout, Integer> workoutDao = new DatabaseHelper(context).getWorkoutDao();
            // Matches the userId column against the stored id, which is an empty string when none
            // is stored.
            final List<Workout> work = workoutDao.queryBuilder().where().eq("userId", shp.getString(SharedPrefs.Id, "")).query();

            JSONArray workouts = new JSONArray();
            // Each row becomes one object, and total_time carries the row's workoutTimeDone. An
            // empty result still posts, with an empty workouts array.
            for (Workout workout : work) {
                workouts.put(new JSONObject()
                        .put("workout_id", workout.getWorkoutId())
                        .put("week_id", workout.getWeekId())
                        .put("day_id", workout.getDayId())
                        .put("complexity_id", workout.getComplexityId())
                        .put("total_time", workout.getWorkoutTimeDone()));
            }
            // The body pairs user_id with the workouts array built above.
            JSONObject params = new JSONObject().put("user_id", shp.getString(SharedPrefs.Id, "")).put("workouts", workouts);

            final ShowDialog dialog = new ShowDialog(context);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Server_Url.SAVE_WORKOUT, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (!response.getString("status").equals("failed")) {
                            // Deletes the list read before sending, so a row stored after the
                            // query stays for the next send.
                            workoutDao.delete(work);
                        } else {
                            // The rows remain, so nothing is lost when the server refuses them.
                            new SnackBar(mainLayout, "Failed Try again", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    new SnackBar(mainLayout, "Something went wrong", 0);
                }
            });
            MyfitnessApplication.getRequestQueue(context).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
