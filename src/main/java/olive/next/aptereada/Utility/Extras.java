/*
 * Holds small helpers used across the app: a connectivity check, a margin setter and two number
 * formatters, plus three static fields shared process-wide. formatDistance rounds a value and
 * hands it to formatDecimal for the final text.
 */
package olive.next.aptereada.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

import olive.next.aptereada.Model.Point;

public class Extras {
    /**
     * These static lists and the array live for the whole process; selected is null until
     * something assigns it.
     */
    public static ArrayList<Point> runPointList=new ArrayList<>();
    public static ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    public static boolean[] selected;
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager mConnectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports itself connected; a null network
        // counts as offline.
        if ((mConnectionManager.getActiveNetworkInfo() != null)
                && mConnectionManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static void setMargins (View v, int l, int t, int r, int b) {

        // Views whose layout params carry no margins are left untouched; requestLayout makes the
        // new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }

    }

    /**
     * Formats with a '.' separator, rounds to two places, then reformats. Example: 3.14159f gives
     * "3.142" first, then "3.14". The first format has no grouping, so 1234.5 parses as 1234.5.
     * Any parse failure returns "0".
     */
    public static String formatDistance(float distance){
        try {
            DecimalFormat decimalFormat=(DecimalFormat) DecimalFormat.getInstance();
            DecimalFormatSymbols decimalFormatSymbols=new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            decimalFormat.setGroupingUsed(false);
            // String.format with %.2f follows the default locale and may emit a comma, which the
            // replace turns back into a dot so Double.valueOf can parse it.
            return formatDecimal(Double.valueOf(String.format("%.2f", Float.valueOf(decimalFormat.format(distance))).replace(",",".")));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    public static String formatDecimal(Double decimal){
        try {
            DecimalFormat decimalFormat=(DecimalFormat) DecimalFormat.getInstance();
            DecimalFormatSymbols decimalFormatSymbols=new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            // Grouping stays on here, using the locale's grouping symbol, and the default instance
            // keeps at most three fraction digits.
            return decimalFormat.format(decimal);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

}
