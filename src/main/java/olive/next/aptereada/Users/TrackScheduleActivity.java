/*
 * Shows the signed-in user's workout history and collects a rating and written feedback for it.
 * onCreate wires the toolbar and opens the preference file, then calls LoadWorkOutHistory. That
 * method posts the stored user id and, on success, fills mArrayList, binds it to the list through
 * ScheduleListAdapter and, for a non-empty list, adds a feedback footer. The footer's submit
 * button passes the typed text and the rating held in rate to hitSaveRatingFeedback, which posts
 * them with ids from preferences and opens MainActivity on success; skip opens MainActivity
 * directly. Each network result or failure is reported with a SnackBar on mainLayout.
 */
package olive.next.aptereada.Users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Adapter.ScheduleListAdapter;
import olive.next.aptereada.Dialog.ShowDialog;
import olive.next.aptereada.MyfitnessApplication;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Snack.SnackBar;
import olive.next.aptereada.Utility.Extras;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackScheduleActivity extends AppCompatActivity {
LinearLayout mainLayout;
ListView myScheduleList;
/**
 * Rows for the list, one map per history entry; it is only appended to, and the adapter is built
 * over this same list.
 */
ArrayList<HashMap<String,String>> mArrayList=new ArrayList<>();
Context context;
Activity activity;
Toolbar toolbar;
SharedPreferences shp;
    ScheduleListAdapter scheduleListAdapter;
    RatingBar ratingBar;
    /**
     * Last rating reported by the footer's RatingBar listener; it stays at the float default of 0
     * until the bar changes, and that value is submitted if the user never touches it.
     */
    float rate;
    EditText feedback;
    Button submit,skip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_schedule);
        mainLayout=(LinearLayout)findViewById(R.id.mainLayout);
        myScheduleList=(ListView)findViewById(R.id.myScheduleList);
        context=TrackScheduleActivity.this;
        activity=TrackScheduleActivity.this;
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The preference file must be opened before LoadWorkOutHistory runs, since the request
        // reads the user id from it.
        shp   = context.getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        LoadWorkOutHistory();
    }

    private void LoadWorkOutHistory(){
        // Without a connection no request is sent and only a snackbar is shown.
        if (Extras.isInternetAvailable(context)) {
            final ShowDialog dialog = new ShowDialog(context);
            Map<String, String> params = new HashMap<String, String>();
            // A missing id falls back to "0", so the request still goes out.
            params.put("user_id", shp.getString(SharedPrefs.Id, "0"));
            JSONObject parameters = new JSONObject(params);
            RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);

            // Volley delivers both callbacks on the main thread, which is why the views can be
            // touched directly inside them.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Server_Url.GET_WorkOutHistory, parameters, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed first in both callbacks, whatever the outcome.
                    dialog.dismiss();
                    try {
                        // Any status other than "failed" counts as success; a missing status key
                        // throws and ends in the catch below.
                        if (!response.getString("status").equals("failed")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length()>0) {
                                // Each item must carry all fifteen keys read here; getString
                                // throws on the first missing one, which skips the adapter setup
                                // and shows the generic error. Values are kept as strings, and
                                // "week name" is stored under its spaced key exactly as read.
                                for (int i = 0; i <= jsonArray.length()-1; i++) {
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    HashMap<String,String> mHashMap=new HashMap<>();
                                    mHashMap.put("day_name",jsonObject.getString("day_name"));
                                    mHashMap.put("week name",jsonObject.getString("week name"));
                                    mHashMap.put("workout_name",jsonObject.getString("workout_name"));
                                    mHashMap.put("workout_attachment",jsonObject.getString("workout_attachment"));
                                    mHashMap.put("complexity_name",jsonObject.getString("complexity_name"));
                                    mHashMap.put("id",jsonObject.getString("id"));
                                    mHashMap.put("user_id",jsonObject.getString("user_id"));
                                    mHashMap.put("complexity_id",jsonObject.getString("complexity_id"));
                                    mHashMap.put("week_id",jsonObject.getString("week_id"));
                                    mHashMap.put("day_id",jsonObject.getString("day_id"));
                                    mHashMap.put("workout_id",jsonObject.getString("workout_id"));
                                    mHashMap.put("total_time",jsonObject.getString("total_time"));
                                    mHashMap.put("rating",jsonObject.getString("rating"));
                                    mHashMap.put("onupdate",jsonObject.getString("onupdate"));
                                    mHashMap.put("workout_time",jsonObject.getString("workout_time"));
                                    mArrayList.add(mHashMap);
                                }
                            }

                            // The adapter is bound even when data is empty, so an empty reply
                            // still gives the list an adapter, just with no rows.
                            scheduleListAdapter=new ScheduleListAdapter(activity,mArrayList);
                            myScheduleList.setAdapter(scheduleListAdapter);

                            // The feedback footer is only added when at least one entry exists.
                            if (mArrayList.size()>0) {
                                View currentDayFooter = LayoutInflater.from(context)
                                        .inflate(R.layout.feedback_layout, null);
                                myScheduleList.addFooterView(currentDayFooter);

                                ratingBar=(RatingBar)currentDayFooter.findViewById(R.id.ratingBar);
                                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                        rate=rating;
                                    }
                                });

                                feedback=(EditText)currentDayFooter.findViewById(R.id.feedback);
                                submit=(Button)currentDayFooter.findViewById(R.id.submit);
                                skip=(Button)currentDayFooter.findViewById(R.id.skip);

                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Empty feedback is refused with a snackbar; the rating
                                        // alone is not enough to submit.
                                        if (feedback.getText().length()==0){
                                            new SnackBar(mainLayout,"Please give some feedback",0);
                                        }else{
                                            // Example: a rating of 3.5 with the text "Good" sends
                                            // rating "3.5" and feedback "Good".
                                            hitSaveRatingFeedback(feedback.getText().toString(),rate);
                                        }
                                    }
                                });
                                skip.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(context,MainActivity.class);
                                        // The extra tells MainActivity which screen sent the user;
                                        // the save success path sets the same value.
                                        intent.putExtra("SourceActivity","TrackScheduleActivity");
                                        startActivity(intent);
                                    }
                                });
                            }

                        } else {
                            new SnackBar(mainLayout, "Invalid Credentials", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new SnackBar(mainLayout, "Something went wrong", 0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    new SnackBar(mainLayout, "Login failed due to some error", 0);
                }
            });
            requestQueue.add(jsObjRequest);
        } else {
            new SnackBar(mainLayout, "No Internet Connectivity", 0);
        }
    }

    public void hitSaveRatingFeedback(String feedback, float rating){
        final ShowDialog dialog=new ShowDialog(context);
        Map<String,String> params=new HashMap<String, String>();
        // Unlike the history request, missing ids here default to an empty string rather than "0".
        params.put("user_id", shp.getString(SharedPrefs.Id, ""));
        // Complexity, week and day ids come from preferences, not from the loaded history rows.
        params.put("complexity_id", shp.getString(SharedPrefs.Complexity_Id, ""));
        params.put("week_id", shp.getString(SharedPrefs.Week_Id,""));
        params.put("day_id", shp.getString(SharedPrefs.Day_Id,""));
        // String.valueOf renders the float as text, so 4.0f becomes "4.0".
        params.put("rating",String.valueOf(rating));
        params.put("feedback",feedback);
        JSONObject jsonObject=new JSONObject(params);

        RequestQueue requestQueue= MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Server_Url.SAVE_RATING_FEEDBACK, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    // Success opens MainActivity; a "failed" status, a missing status key and a
                    // network error each leave the user here with a snackbar.
                    if (!response.getString("status").equals("failed")) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("SourceActivity","TrackScheduleActivity");
                        startActivity(i);
                    } else {
                        new SnackBar(mainLayout, "Failed Try again", 0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    new SnackBar(mainLayout, "Failed Try again", 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                new SnackBar(mainLayout, "Something went wrong", 0);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back, and returning true marks the event handled.
        onBackPressed();
        return true;

    }


}
