package olive.next.aptereada;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are configured here with an empty form URI and a mail recipient, so only the
 * mailTo target is set.
 */
@ReportsCrashes( formUri = "",mailTo = "crash-reports@mail.example")
public class MyfitnessApplication extends Application {

    private RequestQueue requestQueue;

    /**
     * The app's one Volley queue, made on first use, so its dispatcher threads are not started
     * again for each request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        MyfitnessApplication app = (MyfitnessApplication) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }
}
