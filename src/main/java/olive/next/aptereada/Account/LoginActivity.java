/*
 * Runs the login screen. On start it asks, from Android 6.0 up, for a fixed set of eleven runtime
 * permissions. Listeners on the email and password fields tint their icons and show or hide the
 * clear and show-password buttons. Tapping login checks the fields and network, then posts the
 * credentials to the login endpoint through the shared Volley queue. On success it copies the
 * returned profile into the app's shared preferences and opens the main screen or the referral
 * screen, depending on the "is_valid" flag.
 */
package olive.next.aptereada.Account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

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

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that come back with this code.
     */
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 0;
    RelativeLayout mainLayout;
    ImageView user, padlock, emailClose, passwordEye;
    Button login;
    EditText email, password;
    /**
     * True while the password is masked; each tap on the eye icon flips it along with the field's
     * input type.
     */
    boolean passShow = true;
    Context context;
    /**
     * Preferences file named by SharedPrefs.SHARED_PREF_NAME, written here with the logged-in
     * user's profile and read through the same keys elsewhere in the app.
     */
    SharedPreferences shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        // Runtime permissions exist only from API 23; on older devices the manifest grants are
        // final, so nothing is requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Any one of the eleven permissions missing triggers a request for the whole set, not
            // just the missing ones.
            if (checkPermission())
            {

            }
            else
            {
                requestPermission();
            }
        }

        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        user = (ImageView) findViewById(R.id.user);
        padlock = (ImageView) findViewById(R.id.padlock);
        emailClose = (ImageView) findViewById(R.id.emailClose);
        passwordEye = (ImageView) findViewById(R.id.passwordEye);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);

        // Hides the clear icon when the email field loses focus; it only reappears through the
        // text watcher below, on the next edit.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                    emailClose.setVisibility(View.GONE);
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text shows the clear icon and tints the user icon #c8335a; empty text
                // hides it and resets the tint to #ffffff.
                if (s.toString().length() != 0) {
                    emailClose.setVisibility(View.VISIBLE);
                    user.setColorFilter(Color.parseColor("#c8335a"));
                } else {
                    emailClose.setVisibility(View.GONE);
                    user.setColorFilter(Color.parseColor("#ffffff"));
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the email field, applied to the eye icon and the padlock.
                if (s.toString().length() != 0) {
                    passwordEye.setVisibility(View.VISIBLE);
                    padlock.setColorFilter(Color.parseColor("#c8335a"));
                } else {
                    passwordEye.setVisibility(View.GONE);
                    padlock.setColorFilter(Color.parseColor("#ffffff"));
                }
            }
        });
        emailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty value, which also hides
                // this icon and resets the user icon tint.
                email.setText("");
            }
        });
        passwordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between the visible-password and masked-password variations of a text
                // field; passShow starts true, so the first tap reveals the text.
                if(passShow)
                {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passShow = false;
                }
                else
                {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passShow = true;
                }
            }
        });
    }

    public void NavigateToRegister(View view)
    {
        // Opens the sign-up screen on top of this one; the login screen stays on the back stack.
        startActivity(new Intent(context, SignupActivity.class));
    }

    /**
     * Validates in a fixed order and stops at the first problem: empty email, then empty password,
     * then no connectivity, each shown as a snackbar. Only emptiness is checked, so any non-empty
     * strings are sent.
     */
    public void loginClicked(View view)
    {
        if(email.getText().length() > 0)
        {
            if(password.getText().length() > 0)
            {
                // The password is sent with the login only; none is kept on the phone.
                shp.edit().remove(SharedPrefs.Password).apply();

                // Checks connectivity before building the request, so an offline tap shows a
                // message instead of a Volley error.
                if(Extras.isInternetAvailable(context))
                {
                    final ShowDialog dialog = new ShowDialog(context);
                    RequestQueue queue = MyfitnessApplication.getRequestQueue(context);
                    // JSONObject(Map) turns these two entries into the request body {"username":
                    // ..., "password": ...}.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", email.getText().toString());
                    params.put("password", password.getText().toString());
                    JSONObject jsonObject = new JSONObject(params);

                    // POSTs the JSON body to Server_Url.LOGIN. Volley delivers both callbacks on
                    // the main thread, so they can touch the views directly.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Server_Url.LOGIN, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Dismissed before parsing, so the dialog closes even when the body
                            // can't be parsed and the catch below runs.
                            dialog.dismiss();
                            try {
                                // Any status other than the exact string "failed" counts as
                                // success; a response without "status" throws and falls into the
                                // catch.
                                if(!jsonObject.getString("status").equals("failed")) {
                                    JSONObject innerObject = jsonObject.getJSONObject("data");
                                    // Each profile value is applied separately. If a later key is
                                    // missing, getString throws, and the values stored before it
                                    // remain in preferences.
                                    shp.edit().putString(SharedPrefs.Referral_Id, innerObject.getString("referral_id")).apply();
                                    shp.edit().putString(SharedPrefs.Id, innerObject.getString("id")).apply();
                                    shp.edit().putString(SharedPrefs.First_Name, innerObject.getString("first_name")).apply();
                                    shp.edit().putString(SharedPrefs.Last_Name, innerObject.getString("last_name")).apply();
                                    shp.edit().putString(SharedPrefs.Age, innerObject.getString("age")).apply();
                                    shp.edit().putString(SharedPrefs.Gender, innerObject.getString("gender")).apply();
                                    shp.edit().putString(SharedPrefs.Fitness_Goal, innerObject.getString("goals")).apply();
                                    shp.edit().putString(SharedPrefs.Email, innerObject.getString("email")).apply();
                                    shp.edit().putString(SharedPrefs.Phone, innerObject.getString("phone")).apply();
                                    shp.edit().putString(SharedPrefs.Complexity_Id, innerObject.getString("complexity_id")).apply();
                                    shp.edit().putString(SharedPrefs.Category_Id, innerObject.getString("category_id")).apply();
                                    shp.edit().putString(SharedPrefs.Unique_Id, innerObject.getString("unique_code_id")).apply();
                                    shp.edit().putString(SharedPrefs.TotalReferralCount, innerObject.getString("total_referrals_count")).apply();
                                    // org.json returns a JSON null as the string "null"; that case
                                    // is stored as "" so readers get an empty value. Example:
                                    // {"referrals_last_added": null} stores "".
                                    shp.edit().putString(SharedPrefs.ReferralLastAdded, (innerObject.getString("referrals_last_added").equals("null")) ? "" : innerObject.getString("referrals_last_added")).apply();
                                    shp.edit().putBoolean(SharedPrefs.IsValid, innerObject.getBoolean("is_valid")).apply();

                                    // Fields are cleared before leaving, so going back to this
                                    // screen shows an empty form.
                                    email.setText("");
                                    password.setText("");

                                    // Only a valid account sets Logged_In and goes to MainActivity
                                    // with the extra "SourceActivity". Otherwise
                                    // ReferFriendActivity opens with the extra "source", and
                                    // Logged_In is left unchanged.
                                    if(innerObject.getBoolean("is_valid"))
                                    {
                                        shp.edit().putBoolean(SharedPrefs.Logged_In, true).apply();
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.putExtra("SourceActivity", "LoginActivity");
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(context, ReferFriendActivity.class);
                                        intent.putExtra("source", "LoginActivity");
                                        startActivity(intent);
                                    }
                                }
                                else
                                {
                                    // A rejected login shows the server's "message" text. Only the
                                    // password is cleared, so the user can retry with the same
                                    // email.
                                    new SnackBar(mainLayout, jsonObject.getString("message"), 1);
                                    password.setText("");
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse failure after a success status leaves no message for the
                                // user; the trace is only printed.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismiss();

                            // Reached on network failures, timeouts and HTTP error statuses, where
                            // there is no parsed body to read a message from.
                            new SnackBar(mainLayout, "Login failed due to some error", 0);
                        }
                    });
                    // Queueing starts the request; the callbacks above run later, once it
                    // completes.
                    queue.add(jsonRequest);
                }
                else
                {
                    new SnackBar(mainLayout, "No Internet Connectivity", 0);
                }
            }
            else
            {
                new SnackBar(mainLayout, "Enter Password", 0);
            }
        }
        else
        {
            new SnackBar(mainLayout, "Enter Email", 0);
        }
    }

    /**
     * Returns true only when all eleven permissions are granted. One denial is enough to make
     * onCreate request the whole set again.
     */
    private boolean checkPermission()
    {
        int CAM = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int CON = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        int STO = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int REC = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
        int RD = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS);
        int SMS = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
        int WS = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int AU = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int WC = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
        int ACL = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int AFL = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return  ((CAM ==  PackageManager.PERMISSION_GRANTED) && (CON ==  PackageManager.PERMISSION_GRANTED) && (STO ==  PackageManager.PERMISSION_GRANTED)
                && (REC ==  PackageManager.PERMISSION_GRANTED) && (RD ==  PackageManager.PERMISSION_GRANTED) && (SMS ==  PackageManager.PERMISSION_GRANTED)
                && (WS ==  PackageManager.PERMISSION_GRANTED) && (AU ==  PackageManager.PERMISSION_GRANTED) && (WC ==  PackageManager.PERMISSION_GRANTED)
                && (ACL ==  PackageManager.PERMISSION_GRANTED) && (AFL ==  PackageManager.PERMISSION_GRANTED));
    }
    private void requestPermission()
    {
        // The order of this array fixes the order of grantResults, which
        // onRequestPermissionsResult reads by index.
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSIONS_MULTIPLE_REQUEST);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // Android returns empty result arrays when the permission dialog is interrupted,
                // so the per-permission reads are skipped in that case.
                if(grantResults.length > 0)
                {
                    // Indexes 0 to 10 follow the order of the array in requestPermission: camera
                    // first, fine location last.
                    boolean CAM = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean CON = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean STO = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean REC = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean RD = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean SMS = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                    boolean WS = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                    boolean AU = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                    boolean WC = grantResults[8] == PackageManager.PERMISSION_GRANTED;
                    boolean ACL = grantResults[9] == PackageManager.PERMISSION_GRANTED;
                    boolean AFL = grantResults[10] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }
}
