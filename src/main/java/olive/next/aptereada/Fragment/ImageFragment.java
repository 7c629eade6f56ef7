/*
 * Inflates a layout holding one ImageView and sets on it the drawable resource id stored in the
 * fragment's arguments.
 */
package olive.next.aptereada.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import olive.next.aptereada.R;

/**
 * Shows one drawable resource passed to the constructor; the system recreates it from saved state
 * through the no-arg constructor and the arguments.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment
{
    ImageView imageView;
    int image;

    public ImageFragment(){
    }

    @SuppressLint("ValidFragment")
    public ImageFragment(int image){
        this.image = image;
        Bundle args = new Bundle();
        args.putInt("image", image);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        // Reads the id from the arguments rather than the field, since after the system recreates
        // the fragment only the arguments still hold it.
        image = getArguments().getInt("image");
        // A failure to find or set the image is only logged, and the bare layout is still
        // returned.
        try {
            imageView = (ImageView) v.findViewById(R.id.image);
            imageView.setImageResource(image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;

    }
}
