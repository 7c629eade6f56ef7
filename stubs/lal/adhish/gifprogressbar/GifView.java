/* Stand-in for the gif progress bar library (not served by a registry here). */
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the image it is given; an animated GIF shows its first frame. */
public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
