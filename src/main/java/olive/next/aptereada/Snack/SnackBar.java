/*
 * Shows a Snackbar on the given view as soon as it is constructed, with the message text centred.
 * The object keeps no state, so callers write new SnackBar(view, text, length) and drop the
 * result.
 */
package olive.next.aptereada.Snack;

import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import olive.next.aptereada.R;

public class SnackBar {
    public SnackBar(View v,String text,int length) {
        Snackbar snackbar;
        // A length of 0 picks LENGTH_SHORT; any other value, negative included, takes the
        // LENGTH_LONG branch.
        if (length==0){
             snackbar = Snackbar.make(v, text, Snackbar.LENGTH_SHORT);
            TextView snackText = (TextView) ((Snackbar.SnackbarLayout) snackbar.getView()).findViewById(R.id.snackbar_text);
            // Center the message text
            if (Build.VERSION.SDK_INT >= 23) {
                // setTextAlignment needs API 23, so older devices centre the text with gravity
                // instead.
                snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                snackText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
        }else{
             snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
            TextView snackText = (TextView) ((Snackbar.SnackbarLayout) snackbar.getView()).findViewById(R.id.snackbar_text);
            // Center the message text
            if (Build.VERSION.SDK_INT >= 23) {
                snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                snackText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
        }


    }
}
