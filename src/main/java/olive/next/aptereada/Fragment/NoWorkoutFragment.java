/*
 * Shows the claps drawable in a GifView and hides MainActivity's static music view each time its
 * view is created.
 */
package olive.next.aptereada.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lal.adhish.gifprogressbar.GifView;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.R;

public class NoWorkoutFragment extends Fragment{

    GifView pGif;

    public NoWorkoutFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_no_workout, container, false);

        pGif = (GifView) v.findViewById(R.id.claps);
        pGif.setImageResource(R.drawable.claps);

        // Reaches into a static view of MainActivity, so that activity's view must already exist
        // when this fragment inflates.
        MainActivity.music.setVisibility(View.GONE);

        return v;
    }
}
