/*
 * Lets the user pick one complexity option from a server list and saves it to the profile.
 * onCreate builds the screen and calls hitComplexityApi. That method fills body with one tappable
 * row per entry, and the view and selected arrays share each row's position as their index.
 * Tapping a row records its server id in shared preferences and in complexityID and shows the next
 * button. Pressing next calls updateComplexity, which posts the choice and, on success, opens
 * MainActivity.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexityActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    LinearLayout body,mainLayout;
    Context context;
    SharedPreferences shp;
    /**
     * Loop index for building the rows. The click listeners never read it; each row's position is
     * taken from its view id instead.
     */
    int i;
    ShowDialog dialog;
    /**
     * Parallel to selected: both are sized to the response's data array, and slot k belongs to the
     * k-th row, whose view id is also k.
     */
    View[] view;
    boolean[] selected;
    Button next;
    /**
     * Stays null until a row is tapped; the row click handler is the only place that also makes
     * next visible.
     */
    String complexityID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complexity);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        mainLayout=(LinearLayout)findViewById(R.id.mainLayout);
        body=(LinearLayout)findViewById(R.id.body);
        next=(Button)findViewById(R.id.next);
        // Next clicks go to this activity's onClick, which checks the view id.
        next.setOnClickListener(this);

        context=this;
        shp=getSharedPreferences(SharedPrefs.SHARED_PREF_NAME,MODE_PRIVATE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        hitComplexityApi();


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends a GET for the option list and builds the rows inside the success listener, so the
     * arrays and rows exist only after a reply with data.
     */
    private void hitComplexityApi() {
        // Both the success and the error listener dismiss this dialog.
        dialog=new ShowDialog(context);

        RequestQueue queue= MyfitnessApplication.getRequestQueue(context);
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, Server_Url.GET_COMPLEXITY, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try{
                    // Any status other than "failed" counts as success. A reply without a status
                    // or data key throws, and the catch below only prints the error.
                    if(!response.getString("status").equals("failed")){
                        final JSONArray array=response.getJSONArray("data");
                        view=new View[array.length()];
                        selected=new boolean[array.length()];

                        for(i=0;i<array.length();i++){
                            view[i]=LayoutInflater.from(context).inflate(R.layout.category_list,null);
                            TextView text=(TextView)view[i].findViewById(R.id.text);

                            // A JSON null comes back from getString as the text "null", so that
                            // case gets an empty label rather than the word null.
                            if(array.getJSONObject(i).get("name")!=null &&
                                    !array.getJSONObject(i).getString("name").equals("null"))
                                text.setText(array.getJSONObject(i).getString("name"));
                            else
                                text.setText("");

                            // The tag carries the server id that gets saved, and the view id
                            // carries the position that indexes view and selected.
                            view[i].setTag(array.getJSONObject(i).getString("id"));
                            view[i].setId(i);
                            body.addView(view[i]);
                            Extras.setMargins(view[i],10,10,10,30);

                            view[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only a row not yet selected reacts, so tapping the chosen
                                    // row again changes nothing. With three rows, tapping row 1
                                    // gives selected [false, true, false] and stores row 1's tag.
                                    if(selected[v.getId()]==false){
                                        selected[v.getId()]=true;
                                        v.setBackgroundResource(R.drawable.border_color);
                                        TextView text=(TextView)v.findViewById(R.id.text);
                                        text.setTextColor(getResources().getColor(android.R.color.white));
                                        // The choice is written to preferences at tap time, before
                                        // the server has been told of it.
                                        shp.edit().putString(SharedPrefs.Complexity_Id,v.getTag().toString()).apply();
                                        next.setVisibility(View.VISIBLE);
                                        complexityID=v.getTag().toString();

                                        // Deselects every other row to keep at most one selection,
                                        // with the white background and dark text of a row never
                                        // selected.
                                        for(int j=0;j<array.length();j++){
                                            if(j!=v.getId()){
                                                selected[j]=false;
                                                view[j].setBackgroundResource(R.drawable.border_white);
                                                ((TextView)view[j].findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.background));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    else{
                        // A "failed" status leaves body empty, and no retry is made.
                        new SnackBar(body,"Something went wrong",0);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();

                new SnackBar(body, "Error occured try again", 0);

            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.next){
            // Sends whatever row was tapped last, as kept in complexityID.
            updateComplexity(complexityID);
        }
    }

    /**
     * Posts a JSON body such as {"id": "<stored user id>", "complexity_id": "<row tag>"} to the
     * update endpoint, the same one EditDetailsActivity uses for name, age and gender.
     */
    public void updateComplexity(String complexityID) {
        final ShowDialog dialog=new ShowDialog(context);
        Map<String,String> params=new HashMap<String,String>();
        // The user id falls back to an empty string when none is stored.
        params.put("id",shp.getString(SharedPrefs.Id,""));
        params.put("complexity_id",complexityID);

        JSONObject object=new JSONObject(params);

        RequestQueue queue=MyfitnessApplication.getRequestQueue(context);
        final JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Server_Url.UPDATE, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if(!response.getString("status").equals("failed")){
                        Intent intent=new Intent(context,MainActivity.class);
                        intent.putExtra("SourceActivity","ComplexityActivity");
                        // FirstTime is set only after the server accepts the choice. MainActivity
                        // is then told it came from here, and this activity is not finished.
                        shp.edit().putBoolean(SharedPrefs.FirstTime,true).apply();
                        startActivity(intent);
                    }
                    else{
                        new SnackBar(mainLayout,"Failed Try again",0);
                    }
                }
                catch(Exception e){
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
}
