package olive.next.aptereada;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are configured here with an empty form URI and a mail recipient, so only the
 * mailTo target is set.
 */
@ReportsCrashes( formUri = "",mailTo = "crash-reports@mail.example")
public class MyfitnessApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }
}
