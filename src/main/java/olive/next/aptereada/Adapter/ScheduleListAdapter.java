/*
 * Shows workout schedule rows from string maps: the workout name, "week name" and "day_name"
 * joined by " - ", the workout time prefixed with "X ", and an image built from the first file
 * name in a PHP-serialized attachment list. Walk and run rows also show a time line and a
 * distance, and any other row hides that section. The distance comes from shared preferences read
 * through the prefs handle opened in the constructor. All binding runs inside one try block, so a
 * failing row is logged and returned with whatever was set before the failure.
 */
package olive.next.aptereada.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import olive.next.aptereada.Helper.RoundedImageView;
import olive.next.aptereada.R;
import olive.next.aptereada.Services.Server_Url;
import olive.next.aptereada.Utility.SharedPrefs;

public class ScheduleListAdapter extends BaseAdapter {
    ArrayList<HashMap<String, String>> scheduleList;
    Context context;
/**
 * Static, so each new adapter replaces the inflater with one from its own context, and every
 * instance then uses that one.
 */
private static LayoutInflater inflater;
    SharedPreferences shp;
    /**
     * A single field reused by every getView call; it only points at the right row's views during
     * the call that set it.
     */
    Holder holder;
    public class Holder {
        TextView txtWorkoutName, txtTotalTime, txtWeekDayName, time, distance;
        RoundedImageView imageview;
        TextView txtOnupdate;
        RatingBar feedback;
        TextView txttakenTime;
        LinearLayout runLayout;
    }


    public ScheduleListAdapter(Activity context,
                               ArrayList<HashMap<String, String>> scheduleList) {

        this.scheduleList = scheduleList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shp = context.getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return scheduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       try {
            if (convertView == null) {
                holder = new Holder();
                // Views are looked up only for a freshly inflated row; a recycled row gets them
                // from its tag below.
                convertView = inflater.inflate(R.layout.track_list_item, null);
                holder.imageview = convertView.findViewById(R.id.userIMG);
            holder.txtWorkoutName = convertView.findViewById(R.id.userNameTV);
            holder.txtTotalTime = convertView.findViewById(R.id.txtTotalTime);
            holder.txtWeekDayName = convertView.findViewById(R.id.txtWeekDayName);
            holder.distance = convertView.findViewById(R.id.distance);
            holder.time = convertView.findViewById(R.id.time);
            holder.runLayout = convertView.findViewById(R.id.runLayout);
            convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            // A key missing from the map joins as the text "null" in the labels, e.g. "null -
            // Monday" when "week name" is absent.
            final HashMap<String, String> schedule = scheduleList.get(position);
            holder.txtWorkoutName.setText(schedule.get("workout_name"));
            holder.txtWeekDayName.setText(schedule.get("week name") + " - " + schedule.get("day_name"));
            String attachment = schedule.get("workout_attachment");
            // The literal text "null" is treated the same as a missing attachment.
            if (attachment != null && !attachment.equals("null")) {
                // attachment holds a PHP-serialized array of image file names
                MixedArray attachments = Pherialize.unserialize(attachment).toArray();
                // Every file name is turned into a URL, but only the first one is loaded; an empty
                // array loads none and clears the image.
                String imageUrls[] = new String[attachments.size()];

                for (int index = 0; index < imageUrls.length; index++) {
                    // For a stored name "a.jpg" this gives IMG_URL followed by
                    // "assets/workouts/a.jpg".
                    imageUrls[index] = Server_Url.IMG_URL + "assets/workouts/" + attachments.getString(index);
                }
                Picasso.with(context).load(imageUrls.length > 0 ? imageUrls[0] : null).
                        into(holder.imageview);
            } else {
                // A recycled row drops the image of the schedule it showed before.
                Picasso.with(context).load(R.drawable.no_image).into(holder.imageview);
            }
            // A missing "workout_time" shows as "X null".
            holder.txtTotalTime.setText("X " + schedule.get("workout_time"));
            boolean isPlaceVisible = false;
            // The match ignores case, so "Run" and "WALK" both count. A missing workout_name
            // throws here, and the catch leaves the rest of the row unbound.
            if (schedule.get("workout_name").toLowerCase().equals("walk") || schedule.get("workout_name").toLowerCase().equals("run")) {
                isPlaceVisible = true;
                // Gravity is set to LEFT on this branch; other rows get the layout's own back.
                holder.txtTotalTime.setGravity(Gravity.LEFT);
                holder.runLayout.setVisibility(View.VISIBLE);
            } else {
                holder.txtTotalTime.setGravity(Gravity.TOP | Gravity.START);
                holder.runLayout.setVisibility(View.GONE);
            }
            // Only walk and run rows rewrite time and distance; in other rows those views keep old
            // text but sit inside the hidden runLayout.
            if (isPlaceVisible) {
                holder.time.setText("Time : " + schedule.get("total_time"));
                DecimalFormat df = new DecimalFormat();
                // The stored distance is parsed as a float and shown with at most two decimals, so
                // "3.14159" shows as 3.14 and "5.0" as 5. Text that does not parse throws and goes
                // to the catch.
                df.setMaximumFractionDigits(2);
                // The distance comes from shared preferences rather than the row, so every run row
                // shows the same value; with none stored it shows 0.
                holder.distance.setText("Distance : " + df.format(Float.parseFloat(shp.getString(SharedPrefs.Distance, "0"))) + " " + "Km");
            }
        } catch (Exception e) {
            // Errors are only printed, and the view is returned as it stands.
            e.printStackTrace();
        }
        return convertView;
    }
}
