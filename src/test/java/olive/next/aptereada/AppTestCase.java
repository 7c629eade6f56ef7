package olive.next.aptereada;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Utility.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on a free port of
 * this machine that Server_Url's base setting points at.
 */
public abstract class AppTestCase {
    private static final BackendServer BACKEND = startBackend();
    private static int users;

    private static BackendServer startBackend() {
        try {
            BackendServer backend = BackendServer.start(0);
            System.setProperty("aptereada.server", "http://localhost:" + backend.getPort() + "/");
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void pauseAnimations() {
        // The progress dialog's spots never stop moving; a paused choreographer lets the looper idle.
        ShadowChoreographer.setPaused(true);
        assertTrue(Server_Url.LOGIN.contains(":" + BACKEND.getPort() + "/"));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, waiting for replies from the backend, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            // Moving the clock on lets the paused choreographer draw a frame, which lifts the
            // layout barrier that holds back the looper's other messages.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the app to start the given screen, then starts it as Android would. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        // Intents without a component, such as the permission requests, are not screens of the app.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen's snackbar and returns its message. */
    protected static String snackbar(Activity activity) {
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    protected static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A fresh email address for each user a test signs up. */
    protected static String newEmail() {
        return "user" + (++users) + "-" + System.nanoTime() + "@mail.example";
    }

    /** Signs a user up at the backend directly and returns the reply's data. */
    protected static JSONObject register(String email, String referralId) throws Exception {
        return post(Server_Url.REGISTER, new JSONObject().put("first_name", "Ann").put("last_name", "Lee").put("age", "30")
                .put("gender", "Female").put("goals", "123").put("email", email).put("phone", "5550100")
                .put("password", "secret").put("complexity_id", "0").put("referral_id", referralId)).getJSONObject("data");
    }
}
