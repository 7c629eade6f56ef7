/*
 * Shows the logo with a zoom-in animation and then, after three seconds on a background thread,
 * opens the next screen. Users whose Logged_In flag is true go to MainActivity, tagged as coming
 * from here; all others go to LoginActivity. The splash then finishes itself, so it is not left in
 * the back stack.
 */
package olive.next.aptereada;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import olive.next.aptereada.Account.LoginActivity;
import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Utility.SharedPrefs;

public class SplashScreenActivity extends AppCompatActivity{

    SharedPreferences shp;
    ImageView logo,cover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        shp=getSharedPreferences(SharedPrefs.SHARED_PREF_NAME,MODE_PRIVATE);

        logo=(ImageView)findViewById(R.id.logo);
        cover=(ImageView)findViewById(R.id.cover);

        Animation zoomIn= AnimationUtils.loadAnimation(this,R.anim.zoom_in);
        logo.startAnimation(zoomIn);

        Thread time = new Thread(){
            @Override
            public void run() {
                try {
                    // The delay runs off the main thread, so the animation keeps playing while it
                    // waits.
                    sleep(3000);

                    if(shp.getBoolean(SharedPrefs.Logged_In,false)){
                        Intent intent=new Intent(getBaseContext(),MainActivity.class);
                        intent.putExtra("SourceActivity","SplashScreenActivity");
                        startActivity(intent);
                    }
                    else{
                        Intent intent=new Intent(SplashScreenActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                    // Runs after either branch, so the splash closes whichever screen was opened.
                    finish();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        };
        time.start();

    }

}
