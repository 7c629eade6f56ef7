/*
 * Drives the app's account screens end to end under Robolectric: sign-up, login, plan and
 * complexity choice, profile edits and refer-a-friend. Each test checks both what the screens show
 * and what the backend stores. Users come from the inherited register and newEmail helpers or from
 * the screens themselves. Each step follows the chain of started activities with follow, which
 * fails if the app opens a different screen. State passes through the app's shared preferences,
 * which tests preload and read back, and through direct posts that confirm what the screens sent;
 * replies are awaited with waitUntil.
 */
package olive.next.aptereada;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import olive.next.aptereada.Account.ComplexityActivity;
import olive.next.aptereada.Account.EditDetailsActivity;
import olive.next.aptereada.Account.LoginActivity;
import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Account.NextSignupActivity;
import olive.next.aptereada.Account.PlansActivity;
import olive.next.aptereada.Account.ReferFriendActivity;
import olive.next.aptereada.Account.SettingsActivity;
import olive.next.aptereada.Account.SignupActivity;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Utility.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    /**
     * Clicking the field opens an AlertDialog list, and the latest dialog is taken as that list;
     * item is the row's position, so for age the assertions show position 27 reads back as "28".
     */
    private static void pick(TextView field, int item) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    /**
     * Opens a fresh login screen, fills both fields and submits, leaving the screen's next start
     * or snackbar for the caller to check.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** A user the backend knows, stored in the preferences as a login stores it. */
    private static String loggedIn() throws Exception {
        // An empty referral id registers a user under nobody's code; inserted_id is the id the app
        // keeps as SharedPrefs.Id.
        String id = register(newEmail(), "").getString("inserted_id");
        // Setting Logged_In as well as the id lets screens opened directly act for this user
        // without going through login.
        prefs().edit().putString(SharedPrefs.Id, id).putBoolean(SharedPrefs.Logged_In, true).apply();
        return id;
    }

    @Test
    public void signUpInTwoStepsThenBackToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register);
        SignupActivity signup = follow(SignupActivity.class);
        click(signup, R.id.next);
        // Next with an empty form stops at the first missing field and stays on the screen.
        assertEquals("Enter First Name", snackbar(signup));

        type(signup, R.id.firstName, "Mia");
        type(signup, R.id.lastName, "Stone");
        // Age position 27 and gender position 1 are stored as "28" and "Female", as checked
        // against the server below.
        pick(signup.findViewById(R.id.age), 27);
        pick(signup.findViewById(R.id.gender), 1);
        click(signup, R.id.next);

        NextSignupActivity next = follow(NextSignupActivity.class);
        click(next, R.id.termsText);
        // The terms dialog is checked only once it exists and carries its termText view, since its
        // text may arrive after the tap.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.termText) != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.termText)).getText().toString().startsWith("By signing up"));
        terms.findViewById(R.id.accept).performClick();
        // Accepting in the dialog must tick the screen's terms box, or sign-up would not proceed.
        assertTrue(((CheckBox) next.findViewById(R.id.terms)).isChecked());

        String email = newEmail();
        type(next, R.id.email, email);
        type(next, R.id.phone, "5550199");
        type(next, R.id.password, "pass1");
        click(next, R.id.signup);
        // The welcome dialog is recognised by its mail view; its greeting joins the first and last
        // names from step one.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mail) != null);
        assertEquals("Hi Mia Stone", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
        follow(LoginActivity.class);

        // Logging in directly at the backend shows what the two screens sent, and that the app
        // kept the same id the server issued.
        JSONObject user = post(Server_Url.LOGIN, new JSONObject().put("username", email).put("password", "pass1")).getJSONObject("data");
        assertEquals("28", user.getString("age"));
        assertEquals("Female", user.getString("gender"));
        assertEquals(prefs().getString(SharedPrefs.Id, ""), user.getString("id"));

        // The same email a second time is refused with the server's message.
        click(next, R.id.signup);
        // The reply arrives asynchronously, so snackbar waits for it; the screen is reused with
        // its fields still filled.
        assertEquals("Email already registered", snackbar(next));
    }

    @Test
    public void validLoginOpensMainAndTheNextStartSkipsLogin() throws Exception {
        String email = newEmail();
        // Registering a second user with the first's unique_code_id gives the first a referral;
        // compare the next test, where a user without one goes to refer-a-friend.
        register(newEmail(), register(email, "").getString("unique_code_id"));

        // "secret" is the password register always sends.
        login(email, "secret");
        follow(MainActivity.class);
        assertTrue(prefs().getBoolean(SharedPrefs.Logged_In, false));
        // A successful login keeps the logged-in flag but never the password.
        assertFalse(prefs().contains(SharedPrefs.Password));

        follow(PlansActivity.class);
        // With Logged_In already set, the splash screen goes straight to the main screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        follow(MainActivity.class);
    }

    @Test
    public void loginRefusalsAndInvalidUsers() throws Exception {
        String email = newEmail();
        register(email, "");

        // A wrong password is refused by the server and the message is shown as-is.
        LoginActivity wrong = login(email, "wrong");
        assertEquals("Invalid email or password", snackbar(wrong));

        // The right password for a user nobody signed up under opens refer-a-friend and does not
        // mark the user as logged in.
        login(email, "secret");
        follow(ReferFriendActivity.class);
        assertFalse(prefs().getBoolean(SharedPrefs.Logged_In, false));
    }

    /**
     * Checked exceptions are wrapped so the call can sit inside a BooleanSupplier lambda passed to
     * waitUntil.
     */
    private static String planOnServer(String id) {
        try {
            return post(Server_Url.GET_ACTIVE_PLANS, new JSONObject().put("user_id", id)).getJSONObject("data").getString("plan_id");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the first row, then the given one: the first row reads as one never picked. */
    private static void pickAfterFirst(android.view.ViewGroup rows, int row) {
        // Tapping row 0 first proves the later tap clears the earlier highlight. For row 2, row 1
        // is never tapped and gives the unpicked colour that row 0 must match.
        rows.getChildAt(0).performClick();
        rows.getChildAt(row).performClick();
        int never = row == 1 ? 2 : 1;
        int unpicked = ((TextView) rows.getChildAt(never).findViewById(R.id.text)).getCurrentTextColor();
        assertEquals(unpicked, ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void firstLoginPicksPlanThenComplexity() throws Exception {
        String id = loggedIn();
        // A freshly logged-in user with no plan is sent from the main screen to the plans screen.
        Robolectric.buildActivity(MainActivity.class).setup();

        PlansActivity plans = follow(PlansActivity.class);
        // Row 2 is saved as plan "3", as the last line checks on the server.
        pickAfterFirst(plans.findViewById(R.id.body), 2);
        click(plans, R.id.next);

        ComplexityActivity complexity = follow(ComplexityActivity.class);
        android.view.ViewGroup levels = complexity.findViewById(R.id.body);
        // The complexity levels load after the screen opens, so the rows are awaited before
        // tapping.
        waitUntil(() -> levels.getChildCount() == 3);
        // Row 1 becomes complexity_id "2" in the user's workout day below.
        pickAfterFirst(levels, 1);
        click(complexity, R.id.next);

        MainActivity main = follow(MainActivity.class);
        // FirstTime is set once both choices are made.
        assertTrue(prefs().getBoolean(SharedPrefs.FirstTime, false));
        waitUntil(() -> main.findViewById(R.id.videoPager) != null);
        JSONObject day = post(Server_Url.GET_WORKOUT, new JSONObject().put("user_id", id)).getJSONObject("data");
        assertEquals("2", day.getJSONObject("0").getString("complexity_id"));
        // The plan is saved asynchronously, so the server is polled until it reports plan "3".
        waitUntil(() -> planOnServer(id).equals("3"));
    }

    @Test
    public void planChangeFromSettingsReachesTheServer() throws Exception {
        String id = loggedIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.plans);

        PlansActivity plans = follow(PlansActivity.class);
        ((android.view.ViewGroup) plans.findViewById(R.id.body)).getChildAt(4).performClick();
        // Opened from settings, the plans screen labels its button Update and returns to settings
        // afterwards; row 4 is stored as plan "5".
        assertEquals("Update", ((TextView) plans.findViewById(R.id.next)).getText().toString());
        click(plans, R.id.next);
        follow(SettingsActivity.class);

        waitUntil(() -> planOnServer(id).equals("5"));
    }

    @Test
    public void editDetailsUpdatesTheProfile() throws Exception {
        String email = newEmail();
        String id = register(email, "").getString("inserted_id");
        // The profile is preloaded as the edit screen expects to find it after a login.
        prefs().edit().putString(SharedPrefs.Id, id).putString(SharedPrefs.First_Name, "Ann").putString(SharedPrefs.Last_Name, "Lee")
                .putString(SharedPrefs.Age, "30").putString(SharedPrefs.Gender, "Female").apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.editDetails);

        EditDetailsActivity edit = follow(EditDetailsActivity.class);
        // Clearing the first name must block the update with the same message as sign-up.
        type(edit, R.id.firstName, "");
        click(edit, R.id.update);
        assertEquals("Enter First Name", snackbar(edit));

        type(edit, R.id.firstName, "Anna");
        // Age position 40 is stored as "41", in the preferences and on the server alike.
        pick(edit.findViewById(R.id.age), 40);
        click(edit, R.id.update);
        // The preferences change only after the server's reply, so the test waits for the new
        // name.
        waitUntil(() -> prefs().getString(SharedPrefs.First_Name, "").equals("Anna"));
        assertEquals("41", prefs().getString(SharedPrefs.Age, ""));
        JSONObject user = post(Server_Url.LOGIN, new JSONObject().put("username", email).put("password", "secret")).getJSONObject("data");
        assertEquals("Anna", user.getString("first_name"));
        assertEquals("41", user.getString("age"));

        // An id the server does not know leaves the stored profile as it was.
        prefs().edit().putString(SharedPrefs.Id, "999999").apply();
        EditDetailsActivity unknown = Robolectric.buildActivity(EditDetailsActivity.class).setup().get();
        type(unknown, R.id.firstName, "Nobody");
        click(unknown, R.id.update);
        // The failed reply leaves the stored name as the successful update left it.
        assertEquals("Update failed", snackbar(unknown));
        assertEquals("Anna", prefs().getString(SharedPrefs.First_Name, ""));
    }

    /**
     * A contacts provider that answers every query with the same two rows, whatever the uri or
     * selection; the other operations do nothing. MusicRunSubscriptionTest reuses it as a media
     * store that saves nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Values are placed by position in whatever projection the caller asks for: name,
            // number, then a null third column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bea Park", "5550111", null});
            cursor.addRow(new Object[]{"Carl Ode", "5550122", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void referAFriendListsTheContacts() throws Exception {
        // Registered under the contacts authority, so the refer-a-friend screen reads these two
        // rows instead of the device's contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The screen shows the stored unique id as the user's code.
        prefs().edit().putString(SharedPrefs.Unique_Id, "AR1042").putString(SharedPrefs.TotalReferralCount, "2").apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.referFriend);

        ReferFriendActivity refer = follow(ReferFriendActivity.class);
        assertEquals("Your code: AR1042", ((TextView) refer.findViewById(R.id.code)).getText().toString());
        ListView contacts = refer.findViewById(R.id.contactList);
        assertEquals(2, contacts.getAdapter().getCount());
        // Row 1 is built straight from the adapter to check the second contact and its send
        // button.
        android.view.View row = contacts.getAdapter().getView(1, null, contacts);
        assertEquals("Carl Ode", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.send).performClick();
        // Sending announces the contact by name in a toast.
        assertEquals("Sending Carl Ode Link...", ShadowToast.getTextOfLatestToast());
    }
}
