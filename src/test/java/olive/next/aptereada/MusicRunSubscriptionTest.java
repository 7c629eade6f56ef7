/*
 * Tests the music sheet, run tracking on the map and the subscription screen. Providers registered
 * under the media store authority serve three songs and accept one saved image. ShadowMediaPlayer
 * gets each song's duration, so the SongAdapter player can load songs and reach their ends as the
 * looper clock moves on. Run tracking feeds simulated fixes through the shadow location manager
 * and reads the route back from the GoogleMap that the MapView hands out. An owned subscription is
 * seeded by writing a preferences file before the screen opens.
 */
package olive.next.aptereada;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Account.MapTrackingActivity;
import olive.next.aptereada.Account.MySubscriptionActivity;
import olive.next.aptereada.Account.SettingsActivity;
import olive.next.aptereada.Account.SuccessActivity;
import olive.next.aptereada.Adapter.SongAdapter;
import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.Utility.Extras;
import olive.next.aptereada.Utility.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRunSubscriptionTest extends AppTestCase {

    /** The device's media store: three songs, and one file for an image that is saved. */
    public static class Media extends AccountTest.Contacts {
        /**
         * Set by openFile on each call, so the test can check the saved image's size after
         * sharing.
         */
        static File image;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Columns are filled by position: title, artist, duration in milliseconds as text,
            // then the file path.
            cursor.addRow(new Object[]{"Alpha", "Ann", "215000", "/music/alpha.mp3"});
            cursor.addRow(new Object[]{"Beta", "Ben", "180000", "/music/beta.mp3"});
            cursor.addRow(new Object[]{"Gamma", "Gus", "120000", "/music/gamma.mp3"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Saving always succeeds with id 1 appended, which the share test expects as the
            // stream uri.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each call writes to the same file in the cache directory, replacing any earlier
            // image.
            image = new File(getContext().getCacheDir(), "shared.jpg");
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The seek-bar refreshers waiting on the main looper. */
    private static int refreshers() {
        // Walks the main looper's pending messages through MessageQueue's private mMessages head
        // and each message's next link.
        int count = 0;
        for (Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Nested and anonymous classes of SongAdapter have names that begin with its name, so
            // their posted runnables are all counted.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(SongAdapter.class.getName())) {
                count++;
            }
        }
        return count;
    }

    private static String sheetText(int id) {
        return ((TextView) MainActivity.sheetDialog.findViewById(id)).getText().toString();
    }

    private static void tap(int id) {
        MainActivity.sheetDialog.findViewById(id).performClick();
    }

    private static void assertPlaying(String title, String file) {
        assertEquals(title, sheetText(R.id.title));
        assertEquals(DataSource.toDataSource(file), shadowOf(SongAdapter.mMediaPlayer).getDataSource());
        assertTrue(SongAdapter.mMediaPlayer.isPlaying());
    }

    /** Lets the song that plays run to its end. */
    private static void playOut() {
        // One second past the song's length lets its completion fire and the next song start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SongAdapter.mMediaPlayer.getDuration() + 1000));
    }

    @Test
    public void songsFromTheMediaStorePlayPauseAndSkip() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Each path needs registered media info before the shadow player can load it; the
        // durations match the store's rows.
        String[][] store = {{"/music/alpha.mp3", "215000"}, {"/music/beta.mp3", "180000"}, {"/music/gamma.mp3", "120000"}};
        for (String[] song : store) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[0]), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[1]), 0));
        }
        WorkoutTest.user("1");
        MainActivity main = WorkoutTest.openDay(3);
        click(main, R.id.music);
        assertTrue(MainActivity.sheetDialog.isShowing());
        // The player keeps to a phone's rules for the state it is in.
        shadowOf(SongAdapter.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        ListView songs = MainActivity.sheetDialog.findViewById(R.id.songList);
        assertEquals(3, songs.getAdapter().getCount());
        songs.getAdapter().getView(0, null, songs).performClick();
        assertEquals(View.VISIBLE, MainActivity.sheetDialog.findViewById(R.id.playLayout).getVisibility());
        assertPlaying("Alpha", "/music/alpha.mp3");
        // The seek bar counts seconds: 215000 ms becomes a maximum of 215.
        assertEquals(215, SongAdapter.seek.getMax());
        tap(R.id.pause);
        assertFalse(SongAdapter.mMediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, MainActivity.sheetDialog.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertTrue(SongAdapter.mMediaPlayer.isPlaying());
        tap(R.id.previous);
        // Previous on the first song stays on it and plays it again.
        assertPlaying("Alpha", "/music/alpha.mp3");

        // The song's end goes on from the song that Next chose, and the seek bar follows it.
        tap(R.id.next);
        assertPlaying("Beta", "/music/beta.mp3");
        assertEquals(180, SongAdapter.seek.getMax());
        playOut();
        // When Beta ends, Gamma, the song after it, starts and the seek bar resizes to 120.
        assertPlaying("Gamma", "/music/gamma.mp3");
        assertEquals(120, SongAdapter.seek.getMax());

        // After the last song the sheet offers Play and its controls still work.
        playOut();
        // Once the last song ends nothing starts, and the sheet shows Play again.
        assertEquals(View.VISIBLE, MainActivity.sheetDialog.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertPlaying("Gamma", "/music/gamma.mp3");
        tap(R.id.pause);
        assertFalse(SongAdapter.mMediaPlayer.isPlaying());
        tap(R.id.next);
        // Next from the last song wraps round to the first.
        assertPlaying("Alpha", "/music/alpha.mp3");

        // A song tapped while the player is paused plays.
        tap(R.id.pause);
        songs.getAdapter().getView(1, null, songs).performClick();
        assertPlaying("Beta", "/music/beta.mp3");

        // However many songs are tapped, one refresher moves the seek bar.
        songs.getAdapter().getView(2, null, songs).performClick();
        songs.getAdapter().getView(0, null, songs).performClick();
        // Three more taps still leave a single refresher pending.
        assertEquals(1, refreshers());
        // 65000 ms is 65 seconds: 1 minute and 5 seconds, with the seconds padded to two digits.
        assertEquals("1:05", ((SongAdapter) songs.getAdapter()).convertDuration(65000));
    }

    private static Location at(double latitude, double longitude) {
        // Accuracy, wall time and elapsed realtime are all set so the fix is a complete Location.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void runTrackingGrowsTheDistanceAndSavesTheRun() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A first fix exists before the map opens.
        gps.simulateLocation(at(52.5200, 13.4050));

        WorkoutTest.user("2");
        MainActivity main = WorkoutTest.openDay(2);
        click(main, R.id.start);
        // Thirty seconds into the workout, the run button shows on page 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        View run = WorkoutTest.page(main, 1).getView().findViewById(R.id.run);
        assertEquals(View.VISIBLE, run.getVisibility());
        run.performClick();

        MapTrackingActivity map = follow(MapTrackingActivity.class);
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(maps::add);
        waitUntil(() -> maps.size() == 1);
        // The screen asks for an update at most once a second.
        for (double latitude : new double[]{52.5209, 52.5218}) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            gps.simulateLocation(at(latitude, 13.4050));
        }
        // Each of the two later fixes adds one polyline segment.
        waitUntil(() -> maps.get(0).getPolylines().size() == 2);
        // Each step is 0.0009° of latitude, about 0.1 km, so two steps give 0.2 km.
        assertEquals("Distance Travelled : 0.2 Km", ((TextView) map.findViewById(R.id.distance)).getText().toString());
        // The newest segment is drawn red and ends at the latest fix.
        assertEquals(Color.RED, maps.get(0).getPolylines().get(1).getColor());
        assertEquals(52.5218, maps.get(0).getPolylines().get(1).getPoints().get(1).latitude, 1e-9);

        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        click(map, R.id.share);
        // The share is wrapped in a chooser, which carries the send intent as EXTRA_INTENT.
        Intent chooser = shadowOf(map).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The map image was written through Media.openFile before being shared.
        assertTrue(Media.image.length() > 0);
        // A store that cannot save the image shares nothing.
        while (shadowOf(map).getNextStartedActivityForResult() != null) {
        }
        // Contacts returns null from insert, so the image has nowhere to go.
        Robolectric.setupContentProvider(AccountTest.Contacts.class, MediaStore.AUTHORITY);
        click(map, R.id.share);
        assertNull(shadowOf(map).getNextStartedActivityForResult());

        // Done finishes the map and stores the run's distance and time in the preferences.
        click(map, R.id.done);
        assertTrue(map.isFinishing());
        assertEquals("0.2", prefs().getString(SharedPrefs.Distance, ""));
        assertFalse(prefs().getString(SharedPrefs.Time2, "").isEmpty());

        // Moving past pages 0 and 1 records the workout's time done.
        WorkoutTest.page(main, 0).getView().findViewById(R.id.next).performClick();
        WorkoutTest.page(main, 1).getView().findViewById(R.id.next).performClick();
        // A run is timed from opening the map to Done, a few seconds here, not by the stopwatch.
        assertTrue(MainActivity.workout_time_done.startsWith("0:0:3"));
        // The stored workout 202 keeps a time done of under ten seconds.
        assertTrue(new DatabaseHelper(app()).getWorkoutDao().queryForEq("workoutId", "202").get(0).getWorkoutTimeDone().matches("0:0:\\d"));
        follow(SuccessActivity.class);
    }

    @Test
    public void runTrackingWaitsForThePermissionAndAStartFix() {
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is on and no permission is granted, so the screen must ask.
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MapTrackingActivity> controller = Robolectric.buildActivity(MapTrackingActivity.class).setup();
        MapTrackingActivity map = controller.get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(map).getNextStartedActivityForResult().intent.getAction());

        // Share before the map has drawn shares nothing.
        click(map, R.id.share);
        assertNull(shadowOf(map).getNextStartedActivityForResult());

        // Once the user allows the location, the run is measured from its first fix.
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(maps::add);
        waitUntil(() -> maps.size() == 1);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission callback is driven by hand with both permissions granted, as the dialog's
        // answer would be.
        map.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Here the fix comes before the idle: the first fix is the start point and the second adds
        // about 0.1 km.
        for (double latitude : new double[]{52.5200, 52.5209}) {
            gps.simulateLocation(at(latitude, 13.4050));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("Distance Travelled : 0.1 Km", ((TextView) map.findViewById(R.id.distance)).getText().toString());
        // Distances are formatted with grouping separators and one decimal.
        assertEquals("1,234.5", Extras.formatDistance(1234.5f));

        // Tearing the screen down must remove its location listener.
        controller.pause().stop().destroy();
        assertTrue(gps.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void withNoLocationServiceTheMapOffersTheSettings() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the map offers an alert whose positive button opens the
        // location settings.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Robolectric.buildActivity(MapTrackingActivity.class).setup();
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            android.content.Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction());
        });
    }

    /**
     * Reaches the subscription screen through settings and waits until the product's details have
     * loaded.
     */
    private static MySubscriptionActivity subscription() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.subscription);
        MySubscriptionActivity screen = follow(MySubscriptionActivity.class);
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tvSkuDetails)).getText().length() > 0);
        return screen;
    }

    @Test
    public void subscriptionIsRequiredAndThePurchaseFlowLeavesItUnpaid() {
        MySubscriptionActivity screen = subscription();
        // With no purchase on record, the screen asks for the subscription and offers Subscribe.
        assertEquals("$4.99 USD Monthly", ((TextView) screen.findViewById(R.id.tvSkuDetails)).getText().toString());
        assertEquals("Required Subscription", ((TextView) screen.findViewById(R.id.tvSkuMessage)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSubscribe).getVisibility());

        click(screen, R.id.btnSubscribe);
        // Even after the purchase flow, no owned subscription is recorded: the message stays and
        // the manage button stays hidden.
        shadowOf(getMainLooper()).idle();
        assertEquals("Required Subscription", ((TextView) screen.findViewById(R.id.tvSkuMessage)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnMySub).getVisibility());
    }

    @Test
    public void aPaidSubscriptionShowsTheManageButton() {
        // The store's record of an owned subscription, which only a real purchase would write.
        app().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE).edit()
                .putString("subs", "[\"{\\\"productId\\\":\\\"tp_09_17_2018\\\",\\\"purchaseToken\\\":\\\"token-1\\\"}\"]").apply();
        // With the owned record present, the screen thanks the user and swaps Subscribe for the
        // manage button.
        MySubscriptionActivity screen = subscription();
        assertEquals("Thanks\nYour subscription is active", ((TextView) screen.findViewById(R.id.tvSkuMessage)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnMySub).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSubscribe).getVisibility());
    }
}
