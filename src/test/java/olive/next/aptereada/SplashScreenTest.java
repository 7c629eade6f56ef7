/*
 * Builds SplashScreenActivity through its full Robolectric lifecycle, passes LoginActivity to the
 * shared follow helper, then checks that the application object is MyfitnessApplication and that
 * ACRA reports as initialised.
 */
package olive.next.aptereada;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import olive.next.aptereada.Account.LoginActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTestCase {

    @Test
    public void opensLoginAfterTheDelayWithoutAStoredLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        follow(LoginActivity.class);
        // Crash reports are set up when the app starts.
        assertTrue(app() instanceof MyfitnessApplication);
        assertTrue(ACRA.isInitialised());
    }
}
