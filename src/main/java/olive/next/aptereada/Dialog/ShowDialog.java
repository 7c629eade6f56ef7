package olive.next.aptereada.Dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import dmax.dialog.SpotsDialog;

import olive.next.aptereada.R;

/**
 * Shows a non-cancelable progress dialog as soon as it is constructed; the caller must call
 * dismiss().
 */
public class ShowDialog {
    AlertDialog dialog;

    public ShowDialog(Context context){
        // SpotsDialog with the custom style is used from Lollipop up, and ProgressDialog with
        // the Holo dark theme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dialog = new SpotsDialog(context,R.style.Custom);
            dialog.setCancelable(false);
            dialog.show();
        }
        else{
            dialog = new ProgressDialog(context,AlertDialog.THEME_HOLO_DARK);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
