/*
 * Second step of sign-up: collects email, phone, password and an optional referral, checks that
 * they are filled and that the terms are accepted, then posts them to the register endpoint. The
 * request also carries the name, age and gender held in SignupActivity's static fields. The terms
 * checkbox and the terms dialog both write the acceptTerms flag that signupClicked checks. On
 * success the returned user ids go into shared preferences, a non-cancelable welcome dialog
 * appears, and a background thread moves to LoginActivity after a fixed delay. Both network calls
 * go through the app's one Volley queue and show a ShowDialog that each listener dismisses.
 */
package olive.next.aptereada.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.HashMap;
import java.util.Map;

import olive.next.aptereada.Dialog.ShowDialog;
import olive.next.aptereada.MyfitnessApplication;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Snack.SnackBar;
import olive.next.aptereada.Utility.Extras;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONObject;

public class NextSignupActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    SharedPreferences shp;
    Context context;
    LinearLayout mainLayout;

    Toolbar toolbar;
    EditText email, password, phone, referral;
    CheckBox terms;
    TextView termsText;

    /**
     * Mirrors the terms checkbox. It starts false, so sign-up stays blocked until the box is
     * ticked or the terms dialog's accept is pressed.
     */
    boolean acceptTerms = false;
    /**
     * Used only by the terms request in onClick; hitRegisterApi declares its own local dialog with
     * the same name.
     */
    ShowDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_signup);

        context = this;
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        phone = findViewById(R.id.phone);
        referral = findViewById(R.id.referral);
        mainLayout = findViewById(R.id.mainLayout);
        terms = findViewById(R.id.terms);
        termsText = findViewById(R.id.termsText);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        terms.setOnCheckedChangeListener(this);
        termsText.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void signupClicked(View view) {

        // The checks run in order and only the first empty field is reported, so with email and
        // phone both blank the user sees only "Enter Email". Referral is never checked and may be
        // sent empty.
        if (email.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Enter Email", Toast.LENGTH_SHORT);
        } else if (phone.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Enter Phone Number", Toast.LENGTH_SHORT);
        } else if (password.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Enter Password", Toast.LENGTH_SHORT);
        } else if (acceptTerms == false) {
            new SnackBar(mainLayout, "Accept Terms & Conditions", Toast.LENGTH_SHORT);
        } else {
            if (Extras.isInternetAvailable(context)) {
                // Email and phone are stored before the request because the success dialog later
                // reads the email back from preferences to show it.
                shp.edit().putString(SharedPrefs.Email, email.getText().toString()).apply();
                shp.edit().putString(SharedPrefs.Phone, phone.getText().toString()).apply();

                hitRegisterApi();

            } else {
                new SnackBar(mainLayout, "No Internet Connection", Toast.LENGTH_SHORT);
            }
        }
    }

    public void hitRegisterApi() {

        // Both listeners below dismiss this dialog, so it closes whether the request succeeds or
        // fails.
        final ShowDialog dialog = new ShowDialog(context);

        Map<String, String> param = new HashMap<String, String>();
        param.put("first_name", SignupActivity.FirstName);
        param.put("last_name", SignupActivity.LastName);
        param.put("age", SignupActivity.Age);
        param.put("gender", SignupActivity.Gender);
        // goals and complexity_id are sent as fixed values from this screen, not taken from any
        // input.
        param.put("goals", "123");
        param.put("email", email.getText().toString());
        param.put("phone", phone.getText().toString());
        param.put("password", password.getText().toString());
        param.put("complexity_id", "0");
        param.put("referral_id", referral.getText().toString());

        // The map's string values become a flat JSON object, which Volley sends as the POST body.
        JSONObject jsonObject = new JSONObject(param);

        RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Server_Url.REGISTER,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dialog.dismiss();
                try {
                    // Any status other than exactly "failed" counts as success. A success reply
                    // that lacks data or one of its keys throws, and that is caught below and only
                    // printed.
                    if (!response.getString("status").equals("failed")) {

                        JSONObject data = response.getJSONObject("data");

                        // The server's inserted_id and unique_code_id are kept as the user's Id
                        // and Unique_Id for later screens to read.
                        shp.edit().putString(SharedPrefs.Id, data.getString("inserted_id")).apply();
                        shp.edit().putString(SharedPrefs.Unique_Id, data.getString("unique_code_id")).apply();

                        AlertDialog.Builder ad = new AlertDialog.Builder(context);
                        final View v = LayoutInflater.from(context).inflate(R.layout.mail_layout, null);
                        // Not cancelable, so the user can't close it with Back or an outside tap
                        // before the thread below moves on.
                        ad.setCancelable(false);
                        ad.setView(v);

                        final TextView name = v.findViewById(R.id.name);
                        final TextView mail = v.findViewById(R.id.mail);
                        final TextView login = v.findViewById(R.id.login);
                        // First and last name come from preferences, not from SignupActivity, so
                        // they show empty if those keys were never stored.
                        name.setText("Hi " + shp.getString(SharedPrefs.First_Name, "") + " " + shp.getString(SharedPrefs.Last_Name, ""));
                        mail.setText(shp.getString(SharedPrefs.Email, ""));

                        // Show the login hint after a delay, then move on to the login screen
                        Thread t = new Thread() {
                            // Runs off the main thread so the sleeps don't freeze the UI. After 5
                            // s the login hint appears, and after 3 s more, 8 s in all,
                            // LoginActivity starts.
                            @Override
                            public void run() {
                                try {
                                    sleep(5000);
                                    // Views may only be changed on the main thread, hence
                                    // runOnUiThread for the visibility change.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            login.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    sleep(3000);
                                    Intent i = new Intent(context, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK empties the existing task, so Back
                                    // from the login screen does not return to the sign-up
                                    // screens.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start();
                        ad.create().show();
                    } else {
                        // A failed reply shows the server's own message text rather than a fixed
                        // string.
                        new SnackBar(mainLayout, response.getString("message"), Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                new SnackBar(mainLayout, "Something went wrong", Toast.LENGTH_SHORT);
            }
        });
        requestQueue.add(jsonObjReq);
    }


    /**
     * Fires for user taps and also for setChecked calls from the terms dialog, which keeps the
     * flag in step with the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            acceptTerms = true;
        } else {
            acceptTerms = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the terms text is registered with this listener in onCreate. Tapping it loads the
        // terms from the server each time instead of using bundled text.
        if (v.getId() == R.id.termsText) {
            dialog = new ShowDialog(context);
            RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Server_Url.TERMS_COND,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    dialog.dismiss();
                    try {
                        // As with registration, any status except "failed" is taken as success,
                        // and the data string becomes the terms body.
                        if (!response.getString("status").equals("failed")) {

                            AlertDialog.Builder ad = new AlertDialog.Builder(context);
                            final View v1 = LayoutInflater.from(context).inflate(R.layout.termsandconditions_layout, null);

                            JustifiedTextView text = v1.findViewById(R.id.termText);
                            text.setText(response.getString("data"));

                            TextView accept = v1.findViewById(R.id.accept);
                            TextView decline = v1.findViewById(R.id.decline);

                            ad.setView(v1);
                            final AlertDialog d = ad.create();
                            d.show();

                            // Accept and decline both close the dialog and set the checkbox.
                            // setChecked also runs onCheckedChanged, so the flag ends the same
                            // whichever path sets it.
                            accept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                    terms.setChecked(true);
                                    acceptTerms = true;
                                }
                            });
                            decline.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                    terms.setChecked(false);
                                    acceptTerms = false;
                                }
                            });

                        } else {
                            new SnackBar(mainLayout, "No Data Found", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    new SnackBar(mainLayout, "Error occured try again", Toast.LENGTH_SHORT);
                }
            });
            requestQueue.add(jsonObjReq);
        }
    }
}
