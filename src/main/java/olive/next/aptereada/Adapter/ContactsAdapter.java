/*
 * Binds a list of contact maps to rows of the contact_list layout: each row shows the map's "name"
 * and "phoneNumber" text, loads its "image" entry into a rounded photo with Picasso, and has a
 * send button that only shows a toast. A new row looks its views up once and stores them as its
 * tag in a Holder, and a recycled row reads them back, so lookups happen once per row view rather
 * than once per bind.
 */
package olive.next.aptereada.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import olive.next.aptereada.Helper.RoundedImageView;
import olive.next.aptereada.R;

public class ContactsAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<HashMap<String,String>> storeContacts;
    public ContactsAdapter(Activity activity, ArrayList<HashMap<String,String>> storeContacts){
        this.activity=activity;
        this.storeContacts=storeContacts;
    }
    @Override
    public int getCount() {
        // The row count follows the size of the list passed in, read at each call.
        return storeContacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the map; code that needs the contact must index
        // storeContacts directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder{
        TextView name,number;
        Button send;
        RoundedImageView photo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh Holder is only kept for a newly inflated row; for a recycled row it is
        // replaced by the tag.
        Holder holder = new Holder();
        final HashMap<String,String> data = storeContacts.get(position);
        if(convertView==null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_list,null);
            holder.name = convertView.findViewById(R.id.name);
            holder.number = convertView.findViewById(R.id.number);
            holder.send = convertView.findViewById(R.id.send);
            holder.photo = convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(data.get("name"));
        holder.number.setText(data.get("phoneNumber"));

        // The boy drawable shows while the image loads and stays if the load fails.
        Picasso.with(activity).load(data.get("image"))
                .placeholder(R.drawable.boy)
                .error(R.drawable.boy)
                .into(holder.photo);
        // The listener is set again on every bind so that it captures this position's map; a
        // recycled row does not keep toasting the previous contact's name.
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"Sending "+data.get("name")+" Link...",Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}
