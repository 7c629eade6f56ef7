/*
 * Edits the stored profile. Saved values from shared preferences fill the fields, email and phone
 * are shown read-only, and age and gender are picked from list dialogs. updateClicked checks that
 * the fields are filled in a fixed order and that the network is up, then hitUpdateApi posts the
 * new values. Only when the server accepts them are they written back to preferences, after which
 * the activity closes about a second later.
 */
package olive.next.aptereada.Account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class EditDetailsActivity extends AppCompatActivity {

    EditText firstName,lastName,email,phone;
    Toolbar toolbar;
    TextView age,gender;
    SharedPreferences shp;
    /**
     * Filled in onCreate so that index k holds the age k+1, which matches the "which" index handed
     * to the age dialog.
     */
    String[] ageArr=new String[99];
    String[] genderArr={"Male","Female"};
    LinearLayout mainLayout;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_details);

        context=this;
        // For example, i=1 stores "1" at index 0, and i=99 stores "99" at index 98.
        for(int i=1;i<=99;i++){
            ageArr[i-1]=String.valueOf(i);
        }

        shp=getSharedPreferences(SharedPrefs.SHARED_PREF_NAME,MODE_PRIVATE);

        mainLayout=(LinearLayout)findViewById(R.id.mainLayout);

        firstName=(EditText)findViewById(R.id.firstName);
        lastName=(EditText)findViewById(R.id.lastName);
        email=(EditText)findViewById(R.id.email);
        phone=(EditText)findViewById(R.id.phone);
        age=(TextView) findViewById(R.id.age);
        gender=(TextView)findViewById(R.id.gender);
        toolbar=(Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setData();

    }

    private void setData() {
        firstName.setText(shp.getString(SharedPrefs.First_Name,""));
        lastName.setText(shp.getString(SharedPrefs.Last_Name,""));
        age.setText(shp.getString(SharedPrefs.Age,""));
        gender.setText(shp.getString(SharedPrefs.Gender,""));
        email.setText(shp.getString(SharedPrefs.Email,""));
        phone.setText(shp.getString(SharedPrefs.Phone,""));
        // Email and phone are display-only here; hitUpdateApi never sends them.
        email.setEnabled(false);
        phone.setEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Checks first name, last name, age, then gender, and reports only the first empty one. Texts
     * are not trimmed, so a name of spaces counts as filled.
     */
    public void updateClicked(View view) {
        if(!firstName.getText().toString().isEmpty()){
            if(!lastName.getText().toString().isEmpty()){
                if(!age.getText().toString().isEmpty()){
                    if(!gender.getText().toString().isEmpty()){
                        // The network is checked only after every field has passed.
                        if(Extras.isInternetAvailable(context))
                                hitUpdateApi();
                        else
                            new SnackBar(mainLayout,"No Internet Connection",0);
                    }
                    else {
                        new SnackBar(mainLayout, "Select Gender", 0);
                    }
                }
                else{
                    new SnackBar(mainLayout,"Select Age",0);
                }
            }
            else{
                new SnackBar(mainLayout,"Enter Last Name",0);
            }
        }
        else{
            new SnackBar(mainLayout,"Enter First Name",0);
        }
    }

    /**
     * Posts the stored user id together with the four editable fields as one JSON object.
     */
    public void hitUpdateApi(){
        final ShowDialog dialog=new ShowDialog(context);
        Map<String,String> params=new HashMap<String,String>();
        // The user id falls back to an empty string when none is stored.
        params.put("id",shp.getString(SharedPrefs.Id,""));
        params.put("first_name",firstName.getText().toString());
        params.put("last_name",lastName.getText().toString());
        params.put("age",age.getText().toString());
        params.put("gender",gender.getText().toString());

        JSONObject object=new JSONObject(params);

        RequestQueue queue= MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Server_Url.UPDATE, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();

                try {
                    // Any status other than "failed" counts as success.
                    if(!response.getString("status").equals("failed")){
                        new SnackBar(mainLayout,"Update Done",0);

                        // Preferences change only after the server accepts the update, so setData
                        // on the next visit shows what the server holds.
                        shp.edit().putString(SharedPrefs.First_Name,firstName.getText().toString()).apply();
                        shp.edit().putString(SharedPrefs.Last_Name,lastName.getText().toString()).apply();
                        shp.edit().putString(SharedPrefs.Age,age.getText().toString()).apply();
                        shp.edit().putString(SharedPrefs.Gender,gender.getText().toString()).apply();

                        // Waits one second on a separate thread before finishing, so the "Update
                        // Done" snackbar is visible before the screen closes.
                        Thread time=new Thread(){
                          public void run(){
                              try{
                                  sleep(1000);
                                  finish();
                              }catch (InterruptedException e){
                                  e.printStackTrace();
                              }
                          }
                        };
                        time.start();
                    }
                    else{
                        new SnackBar(mainLayout,"Update failed",0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                new SnackBar(mainLayout,"Something went wrong",0);
            }
        });
        queue.add(request);
    }

    public void ageClicked(View view) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Select Age");
        builder.setItems(ageArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, which=24 picks ageArr[24], which is "25".
                age.setText(ageArr[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    public void genderClicked(View view) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Select Gender");
        builder.setItems(genderArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 sets "Male" and index 1 sets "Female".
                gender.setText(genderArr[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
