/*
 * Lists fixed plan names as tappable rows and keeps at most one of them selected. On Next it opens
 * either the settings screen or the complexity screen, depending on redirectPage. Each row's view
 * id is set to its index, and that id indexes the parallel selected and view arrays.
 * getActivePlans and updatePlans post the stored user id to the server with Volley and report the
 * result in a snackbar, closing their own ShowDialog in both listeners.
 */
package olive.next.aptereada.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PlansActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    SharedPreferences shp;
    Context context;
    LinearLayout body, mainLayout;
    Button next;
    /**
     * The order here fixes each row's index and view id, from 0 for Weekly to 4 for Annual.
     */
    String[] plans = {"Weekly", "Monthly", "Quarterly", "Half Yearly", "Annual"};
    /**
     * Parallel to plans and view and sized from plans.length in onCreate; after any tap at most
     * one entry is true.
     */
    boolean[] selected;
    View[] view;

    ShowDialog dialog;
    /**
     * Only the exact value "SettingPage" changes behavior: the Next button reads Update and leads
     * to SettingsActivity instead of ComplexityActivity.
     */
    String redirectPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        body = findViewById(R.id.body);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        context = this;
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);
        redirectPage = getIntent().getStringExtra("redirectPage");

        // This second setup turns the up arrow off again, overriding the true values set earlier
        // in onCreate, so the screen shows no back arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        view = new View[plans.length];
        selected = new boolean[plans.length];
        for (int i = 0; i < plans.length; i++) {
            view[i] = LayoutInflater.from(context).inflate(R.layout.category_list, null);
            // The id is the row's index, which the shared click listener below uses to index
            // selected and view.
            view[i].setId(i);
            ((TextView) view[i].findViewById(R.id.text)).setText(plans[i]);
            body.addView(view[i]);
            Extras.setMargins(view[i], 10, 10, 10, 30);
            view[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Single selection: highlight the tapped plan and reset the others
                    if (!selected[v.getId()]) {
                        // Reached only when the tapped row was not yet selected; tapping the
                        // already selected row again skips this block and only touches the Next
                        // button.
                        selected[v.getId()] = true;
                        v.setBackgroundResource(R.drawable.border_color);
                        ((TextView) v.findViewById(R.id.text)).
                                setTextColor(getResources().
                                        getColor(android.R.color.white));

                        next.setVisibility(View.VISIBLE);

                        // With Monthly (index 1) selected, tapping Annual (index 4) sets
                        // selected[4], then clears selected[0] to selected[3] and gives rows 0 to
                        // 3 the white border and dark text.
                        for (int i = 0; i < plans.length; i++) {
                            if (i != v.getId()) {
                                selected[i] = false;
                                view[i].setBackgroundResource(R.drawable.border_white);
                                ((TextView) view[i].findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.background));
                            }
                        }
                    }
                    // Next is made visible on every tap, even a repeat tap on the selected row,
                    // and nothing on this screen hides it again.
                    next.setVisibility(View.VISIBLE);

                    if (redirectPage != null && redirectPage.equals("SettingPage")) {
                        next.setText("Update");
                    }
                }
            });
        }

        if (redirectPage != null && redirectPage.equals("SettingPage")) {
            getActivePlans();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void hitGetPlansApi() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", shp.getString(SharedPrefs.Id, ""));

        JSONObject jsonObject = new JSONObject(param);

        RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Server_Url.LOGIN,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dialog.dismiss();

                try {
                    if (!response.getString("status").equals("failed")
                            && response.getJSONObject("data") == null) {
                        new SnackBar(mainLayout, "Invalid Credentials", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                new SnackBar(mainLayout, "Login failed due to some error", Toast.LENGTH_SHORT);
            }
        });
        requestQueue.add(jsonObjReq);
    }

    @Override
    public void onClick(View v) {

        // Next is the only view registered with this listener; the plan rows use their own
        // anonymous listener.
        if (v.getId() == R.id.next) {
            updatePlans();
            if (redirectPage != null && redirectPage.equals("SettingPage")) {
                startActivity(new Intent(context, SettingsActivity.class));
                new SnackBar(mainLayout, "Successfully updated", Toast.LENGTH_SHORT);
            } else {
                startActivity(new Intent(context, ComplexityActivity.class));
            }
        }
    }

    public void getActivePlans() {
        // Posts the stored user id; only a "failed" status produces a message, and nothing else in
        // a successful reply is read.
        final ShowDialog dialog = new ShowDialog(context);
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", shp.getString(SharedPrefs.Id, ""));

        JSONObject jsonObject = new JSONObject(param);
        RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Server_Url.GET_ACTIVE_PLANS,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismisses only while the dialog is still showing, so a late callback does not
                // try to close an already closed dialog.
                if (dialog.getDialog().isShowing()) dialog.dismiss();
                try {
                    if (response.getString("status").equals("failed")) {
                        new SnackBar(mainLayout, "Failed Try again", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.getDialog().isShowing()) dialog.dismiss();
                new SnackBar(mainLayout, "Something went wrong", Toast.LENGTH_SHORT);
            }
        });
        requestQueue.add(jsonObjReq);
    }

    public void updatePlans() {
        final ShowDialog dialog = new ShowDialog(context);
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", shp.getString(SharedPrefs.Id, ""));
        for (int i = 0; i < plans.length; i++) {
            if (selected[i]) param.put("plan_id", String.valueOf(i + 1));
        }
        param.put("transaction_id", shp.getString(SharedPrefs.Id, ""));

        JSONObject jsonObject = new JSONObject(param);
        RequestQueue requestQueue = MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Server_Url.UPDATE_PLAN,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.getDialog().isShowing()) dialog.dismiss();
                try {
                    // Only status and message both equal to "success" count as updated. Status
                    // "failed" with any other message shows that message. Any other mix, such as
                    // status "success" with a different message, shows nothing.
                    if (response.getString("status").equals("success") &&
                            response.getString("message").equals("success")) {
                        new SnackBar(mainLayout, "Successfully updated", Toast.LENGTH_SHORT);
                    } else if (response.getString("status").equals("failed") &&
                            !response.getString("message").equals("success")) {
                        new SnackBar(mainLayout, response.getString("message"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.getDialog().isShowing()) dialog.dismiss();
                new SnackBar(mainLayout, "Something went wrong", Toast.LENGTH_SHORT);
            }
        });
        requestQueue.add(jsonObjReq);
    }
}
