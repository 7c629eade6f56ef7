/*
 * Serves one ImageFragment per integer in the given list, passing that integer to the fragment;
 * the page count is the list size.
 */
package olive.next.aptereada.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import olive.next.aptereada.Fragment.ImageFragment;

public class SlidingImageAdapter  extends FragmentPagerAdapter {

    List<Integer> imageList;
    public SlidingImageAdapter(FragmentManager fm, List<Integer> list) {
        super(fm);
        this.imageList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; FragmentPagerAdapter only asks when it holds no
        // fragment for that position.
        return new ImageFragment(imageList.get(position));
    }

    @Override
    public int getCount() {
        return  imageList.size();
    }
}
