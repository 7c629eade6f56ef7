/*
 * Robolectric tests that drive the workout screens against the JSON backend that post and
 * Server_Url reach. Each test signs up a fresh user and writes that login straight into shared
 * preferences. It then builds MainActivity, SuccessActivity or TrackScheduleActivity and checks
 * three things: the day's pager pages, the stopwatch, and the rows in the local DatabaseHelper
 * table and in the server's history. Pager and stopwatch state is read through static fields of
 * HomeFragment and MainActivity rather than through the activity instance. The helpers wait for
 * the pages to exist before any assertion touches them.
 */
package olive.next.aptereada;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Account.SuccessActivity;
import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.Fragment.HomeFragment;
import olive.next.aptereada.Fragment.NoWorkoutFragment;
import olive.next.aptereada.Model.Workout;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Users.TrackScheduleActivity;
import olive.next.aptereada.Utility.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest extends AppTestCase {

    /** A signed-up user past the first-time setup, on the given complexity. */
    static String user(String complexityId) throws Exception {
        // The reply's inserted_id is the server id of the new user, and it is what gets stored as
        // SharedPrefs.Id.
        String id = register(newEmail(), "").getString("inserted_id");
        // Writing Id, Logged_In, FirstTime and Complexity_Id directly lets the screens open as
        // this user with no login flow. apply() updates the in-memory preferences at once, so an
        // activity built right after sees them.
        prefs().edit().putString(SharedPrefs.Id, id).putBoolean(SharedPrefs.Logged_In, true)
                .putBoolean(SharedPrefs.FirstTime, true).putString(SharedPrefs.Complexity_Id, complexityId).apply();
        return id;
    }

    /** Opens the main screen and waits for the day's exercise pages. */
    static MainActivity openDay(int pages) {
        // setup() moves the activity through create, start and resume before waitForDay polls for
        // its pages.
        return waitForDay(Robolectric.buildActivity(MainActivity.class).setup().get(), pages);
    }

    static MainActivity waitForDay(MainActivity main, int pages) {
        // The checks are ordered so each runs only once the previous one holds: the pager view
        // must exist before its adapter is read, and the last page's fragment before its view. For
        // example, pages = 3 waits for the page at index 2.
        waitUntil(() -> main.findViewById(R.id.videoPager) != null && HomeFragment.videoPager.getAdapter() != null
                && page(main, pages - 1) != null && page(main, pages - 1).getView() != null);
        return main;
    }

    static Fragment page(MainActivity main, int position) {
        FragmentManager fragments = main.getSupportFragmentManager();
        // This is the tag FragmentPagerAdapter gives each page it adds, so the lookup returns null
        // until the pager has created the page at that position.
        return fragments.findFragmentByTag("android:switcher:" + R.id.videoPager + ":" + position);
    }

    static TextView pageText(MainActivity main, int position, int id) {
        // Only valid once waitForDay has seen the page's view; on a page not yet created this
        // throws a NullPointerException.
        return page(main, position).getView().findViewById(id);
    }

    static long savedRows() throws Exception {
        // Counts every row in the local workout table, whatever its user. The tests expect one row
        // per exercise finished with Next, and none once the whole day has been sent.
        return new DatabaseHelper(app()).getWorkoutDao().countOf();
    }

    @Test
    public void dayPagedWithNextAndFinished() throws Exception {
        String id = user("1");
        MainActivity main = openDay(3);
        assertEquals(3, HomeFragment.videoPager.getAdapter().getCount());
        assertEquals("Jumping Jacks x 30", pageText(main, 0, R.id.type).getText().toString());
        assertEquals("Finish", pageText(main, 2, R.id.next).getText().toString());

        // Next on page 0 moves the pager to page 1.
        pageText(main, 0, R.id.next).performClick();
        assertEquals(1, HomeFragment.videoPager.getCurrentItem());
        pageText(main, 1, R.id.next).performClick();
        // Two Next taps leave two local rows while the last exercise is still open.
        assertEquals(2, savedRows());

        // Reopening resumes at the first exercise not saved yet.
        MainActivity reopened = openDay(3);
        // With two exercises saved, the reopened day resumes at index 2, the first unsaved page.
        assertEquals(2, HomeFragment.videoPager.getCurrentItem());
        pageText(reopened, 2, R.id.next).performClick();

        SuccessActivity success = follow(SuccessActivity.class);
        assertEquals(2, ((android.support.v4.view.ViewPager) success.findViewById(R.id.imagePager)).getAdapter().getCount());
        // savedRows declares a checked exception, so the lambda rethrows any failure as an
        // unchecked IllegalStateException.
        waitUntil(() -> {
            try {
                return savedRows() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONArray history = post(Server_Url.GET_WorkOutHistory, new JSONObject().put("user_id", id)).getJSONArray("data");
        // The history holds all three exercises of the day: the two saved earlier plus the one
        // finished last.
        assertEquals(3, history.length());
        assertEquals("Plank", history.getJSONObject(2).getString("workout_name"));

        // The next day starts at its first page.
        MainActivity next = openDay(2);
        assertEquals("Squats x 40", pageText(next, 0, R.id.type).getText().toString());
        assertEquals(0, HomeFragment.videoPager.getCurrentItem());
    }

    @Test
    public void nextAndFinishGoOnPastSavedExercisesAndAnUntrackedRun() throws Exception {
        // Exercises saved before, whose day did not reach the server, leave the last page open.
        String id = user("1");
        // Rows 101 to 103 are written only to the local database and never posted, so the server
        // still has no history for this day.
        for (String workoutId : new String[]{"101", "102", "103"}) {
            Workout row = new Workout();
            row.setUserId(id);
            row.setWorkoutId(workoutId);
            new DatabaseHelper(app()).getWorkoutDao().create(row);
        }
        MainActivity main = openDay(3);
        // Three saved rows on a three-page day would point one past the end; the test expects the
        // pager on the last page, index 2, instead.
        assertEquals(2, HomeFragment.videoPager.getCurrentItem());
        pageText(main, 2, R.id.next).performClick();
        follow(SuccessActivity.class);

        // A run page whose run was never tracked is saved with the stopwatch's time.
        user("2");
        // Removing Time1 and Time2 leaves the run pages with no tracked run time.
        prefs().edit().remove(SharedPrefs.Time1).remove(SharedPrefs.Time2).apply();
        MainActivity run = openDay(2);
        pageText(run, 0, R.id.next).performClick();
        pageText(run, 1, R.id.next).performClick();
        // user("2") overwrote SharedPrefs.Id, so this query counts only the second user's rows:
        // two, one per page. The rows of the first user are not counted.
        assertEquals(2, new DatabaseHelper(app()).getWorkoutDao().queryForEq("userId", prefs().getString(SharedPrefs.Id, "")).size());
        follow(SuccessActivity.class);
    }

    private static long slideshowTimers() {
        // java.util.Timer names its thread Timer-<n> unless given a name, so this counts such live
        // threads across the whole JVM, not only the slideshow's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void pagesSurvivePausesAndRecreation() throws Exception {
        user("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForDay(controller.get(), 3);
        long timers = slideshowTimers();
        // Two pause/resume cycles must not leave extra timer threads. The count is allowed to
        // settle back to at most its value before the cycles.
        controller.pause().resume().pause().resume();
        waitUntil(() -> slideshowTimers() <= timers);

        // The system rebuilds the screen and its pages from their saved state.
        MainActivity recreated = waitForDay(Robolectric.buildActivity(MainActivity.class).setup(saved(controller)).get(), 3);
        assertEquals("Plank x 30", pageText(recreated, 2, R.id.type).getText().toString());
        assertEquals("Finish", pageText(recreated, 2, R.id.next).getText().toString());
        ActivityController<SuccessActivity> success = Robolectric.buildActivity(SuccessActivity.class).setup();
        // SuccessActivity is expected to hold two fragments before its state is saved.
        waitUntil(() -> success.get().getSupportFragmentManager().getFragments().size() == 2);
        FragmentManager images = Robolectric.buildActivity(SuccessActivity.class).setup(saved(success)).get().getSupportFragmentManager();
        waitUntil(() -> images.getFragments().size() == 2 && images.getFragments().get(0).getView() != null);
        // After recreation, the first restored image page must show a drawable again, not just
        // exist.
        assertNotNull(((ImageView) images.getFragments().get(0).getView().findViewById(R.id.image)).getDrawable());
    }

    /** The state a screen saves as the system ends it. */
    private static Bundle saved(ActivityController<?> controller) {
        Bundle state = new Bundle();
        // The order pause, saveInstanceState, stop, destroy follows the system's lifecycle, and
        // the Bundle is filled during saveInstanceState.
        controller.pause().saveInstanceState(state).stop().destroy();
        return state;
    }

    @Test
    public void stopwatchStartsPausesAndResets() throws Exception {
        user("1");
        MainActivity main = openDay(3);
        TextView timer = main.findViewById(R.id.timer);

        click(main, R.id.start);
        assertTrue(MainActivity.started);
        assertFalse(MainActivity.start.isEnabled());
        assertTrue(MainActivity.pause.isEnabled());
        // idleFor advances the paused main looper's clock by 3.1 s and runs the tasks due in that
        // time; the display then reads whole seconds, 00:00:03.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("00:00:03", timer.getText().toString());

        click(main, R.id.pause);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // While paused, five more seconds leave the display unchanged.
        assertEquals("00:00:03", timer.getText().toString());
        assertTrue(MainActivity.start.isEnabled());
        assertTrue(MainActivity.reset.isEnabled());

        pageText(main, 0, R.id.next).performClick();
        // The saved time is unpadded, 0:0:3, unlike the 00:00:03 display.
        assertEquals("0:0:3", new DatabaseHelper(app()).getWorkoutDao().queryForAll().get(0).getWorkoutTimeDone());

        click(main, R.id.reset);
        assertEquals("00:00:00", timer.getText().toString());
        assertFalse(MainActivity.reset.isEnabled());
    }

    @Test
    public void historyListsTheDayAndTakesFeedback() throws Exception {
        String id = user("1");
        // Saves two exercises of week 1, day 2 straight to the server. The server names history
        // rows from its seed data, so row 105 comes back as Run.
        post(Server_Url.SAVE_WORKOUT, new JSONObject().put("user_id", id).put("workouts", new JSONArray()
                .put(new JSONObject().put("workout_id", "104").put("week_id", "1").put("day_id", "2").put("complexity_id", "1").put("total_time", "0:0:40"))
                .put(new JSONObject().put("workout_id", "105").put("week_id", "1").put("day_id", "2").put("complexity_id", "1").put("total_time", "0:9:12"))));
        // Week_Id 1 and Day_Id 2 match the rows just saved; the server matches rating and feedback
        // to rows by user, complexity, week and day.
        prefs().edit().putString(SharedPrefs.Week_Id, "1").putString(SharedPrefs.Day_Id, "2").putString(SharedPrefs.Distance, "1.5").apply();

        TrackScheduleActivity schedule = Robolectric.buildActivity(TrackScheduleActivity.class).setup().get();
        ListView list = schedule.findViewById(R.id.myScheduleList);
        // The footer is added only after loading finishes, so a footer count of 1 marks the list
        // as ready.
        waitUntil(() -> list.getFooterViewsCount() == 1);
        // A ListView with a footer wraps its adapter in HeaderViewListAdapter, whose count
        // includes footers: two history rows plus one footer gives 3.
        assertEquals(3, list.getAdapter().getCount());
        View run = list.getAdapter().getView(1, null, list);
        assertEquals("Run", ((TextView) run.findViewById(R.id.userNameTV)).getText().toString());
        assertEquals("Week 1 - Day 2", ((TextView) run.findViewById(R.id.txtWeekDayName)).getText().toString());
        // The time shown is the total_time sent for workout 105, 0:9:12.
        assertEquals("Time : 0:9:12", ((TextView) run.findViewById(R.id.time)).getText().toString());

        View footer = list.getAdapter().getView(2, null, list);
        footer.findViewById(R.id.submit).performClick();
        // Submitting with no rating and no text is refused with a snackbar and sends nothing.
        assertEquals("Please give some feedback", snackbar(schedule));

        ((RatingBar) footer.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) footer.findViewById(R.id.feedback)).setText("Hard but good");
        ((Button) footer.findViewById(R.id.submit)).performClick();
        follow(MainActivity.class);
        JSONObject row = post(Server_Url.GET_WorkOutHistory, new JSONObject().put("user_id", id)).getJSONArray("data").getJSONObject(0);
        // RatingBar ratings are floats, so a rating of 4 is stored on the server as 4.0.
        assertEquals("4.0", row.getString("rating"));
    }

    @Test
    public void noWorkoutLeftShowsNoWorkoutFragment() throws Exception {
        // A user on complexity 3 with week 4, day 5 already saved, so the test expects the server
        // to report no workout left.
        String id = user("3");
        post(Server_Url.SAVE_WORKOUT, new JSONObject().put("user_id", id).put("workouts", new JSONArray()
                .put(new JSONObject().put("workout_id", "301").put("week_id", "4").put("day_id", "5").put("complexity_id", "3").put("total_time", "0:1:0"))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoWorkoutFragment
                && main.findViewById(R.id.claps) != null);
        // The music control is hidden when there is no workout to play.
        assertEquals(View.GONE, MainActivity.music.getVisibility());
    }
}
