package olive.next.aptereada;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import olive.next.aptereada.Account.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTestCase {

    @Test
    public void opensLoginAfterTheDelayWithoutAStoredLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        follow(LoginActivity.class);
    }
}
