/*
 * Hosts the pager of workout pages built from one JSON object, with swiping turned off so pages
 * change only through code. When its view is created it opens the workout table and starts on the
 * page whose index equals the number of Workout rows saved for the current user, so finished
 * exercises are passed over. The pager is kept in a static field that the pages read to learn the
 * page count and to move forward.
 */
package olive.next.aptereada.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import olive.next.aptereada.Adapter.VideoPagerAdapter;
import olive.next.aptereada.Database.DatabaseHelper;
import olive.next.aptereada.Helper.CustomViewPager;
import olive.next.aptereada.Model.Workout;
import olive.next.aptereada.R;
import olive.next.aptereada.Utility.SharedPrefs;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener
{
    /**
     * Static and reassigned on each onCreateView, so it points at the pager of the most recently
     * created view.
     */
    public static CustomViewPager videoPager;
    String[] imageArr;
    JSONObject data;

    private int len,x,i;
    private String workout_attachment;

    Context context;
    SharedPreferences shp;

    DatabaseHelper helper;
    List<Workout> work;
    Dao<Workout,Integer> workoutDao = null;

    public HomeFragment(){

    }

    public HomeFragment(JSONObject data){
        this.data = data;
        // Kept as an argument too, for the system to hand back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("data", data.toString());
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        videoPager = (CustomViewPager) v.findViewById(R.id.videoPager);

        context = getActivity();
        shp = context.getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        helper = new DatabaseHelper(context);
        try {
            workoutDao = helper.getWorkoutDao();
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoPager.setOnPageChangeListener(this);
        videoPager.setPagingEnabled(false);

        try {
            // Data is null when the system rebuilt the fragment through the no-arg constructor, so
            // it is parsed back from the saved argument string.
            if (data == null) data = new JSONObject(getArguments().getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty object gets no adapter, which leaves the pager blank.
        if(data.length() > 0) {
            VideoPagerAdapter adapter = new VideoPagerAdapter(context, getActivity().getSupportFragmentManager(), data.length()-1,data);
            videoPager.setAdapter(adapter);
            // Keeping every page alive means the pages' views are not destroyed and rebuilt as the
            // user moves on.
            videoPager.setOffscreenPageLimit(data.length());
        }


        try {
            // The user id comes from shared preferences with an empty default, so with no stored
            // id only rows saved under an empty id are counted.
            work = workoutDao.queryBuilder().where().eq("userId", shp.getString(SharedPrefs.Id, "")).query();
            int size = work.size();
            // Both branches amount to setCurrentItem(size); with three saved rows the pager opens
            // at index 3, the fourth page.
            if (size == 0) {
                videoPager.setCurrentItem(0);
            } else {
                videoPager.setCurrentItem(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoPager.addOnPageChangeListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}


    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
