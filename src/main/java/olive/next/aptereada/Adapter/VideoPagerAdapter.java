/*
 * Pages VideoFragments built from one JSON object whose entries are keyed by page index as text
 * ("0", "1", ...). Each fragment gets its entry, its position and the object's shared "image_url"
 * string. The page count comes from the caller, not from the JSON. The constructor also opens
 * shared preferences and a DatabaseHelper and fetches the workout DAO; if that fails, the error is
 * logged and workoutDao stays null.
 */
package olive.next.aptereada.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.Fragment.VideoFragment;
import olive.next.aptereada.Model.Workout;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONObject;

public class VideoPagerAdapter extends FragmentPagerAdapter {
    Context context;
    int count;
    Dao<Workout, Integer> workoutDao = null;
    List<Workout> work;
/**
 * The fragments this adapter has made; the list goes with the adapter.
 */
public ArrayList<Fragment> fragmentList = new ArrayList<>();
    JSONObject data;
    SharedPreferences shp;
    DatabaseHelper helper;
    public VideoPagerAdapter(Context context, FragmentManager fm, int count, JSONObject data) {
        super(fm);
        this.context=context;
        this.count=count;
        this.data=data;
        shp = context.getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        helper = new DatabaseHelper(context);
        try {
            workoutDao = helper.getWorkoutDao();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null and is returned as null if the page's key or "image_url" is missing.
        VideoFragment f = null;
        try {
            // Position 2 reads the entry under the key "2".
            f = new VideoFragment(data.getJSONObject(String.valueOf(position)),position,data.getString("image_url"));
            // Added on every getItem call in call order, so an index in this list need not equal
            // the page position.
            fragmentList.add(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must not exceed the number of indexed entries in the JSON, or getItem returns null for
        // the extra pages.
        return count;
    }
}
