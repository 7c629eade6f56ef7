/*
 * Shows the referral code and referred count stored in preferences. It then copies every
 * phone-number row of the contacts provider into name, number and photo maps for ContactsAdapter.
 * Because each row is one number, a contact with two numbers is listed twice.
 */
package olive.next.aptereada.Account;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import olive.next.aptereada.Adapter.ContactsAdapter;
import olive.next.aptereada.R;
import olive.next.aptereada.Utility.SharedPrefs;

/**
 * The user's own referral code and count, and the phone's contacts to send it to.
 */
public class ReferFriendActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView code, count;
    ListView contactList;
    SharedPreferences shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);

        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        code = findViewById(R.id.code);
        count = findViewById(R.id.count);
        contactList = findViewById(R.id.contactList);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The defaults, an empty code and "0", cover a user whose values were never stored.
        code.setText("Your code: " + shp.getString(SharedPrefs.Unique_Id, ""));
        count.setText("Friends referred: " + shp.getString(SharedPrefs.TotalReferralCount, "0"));

        ArrayList<HashMap<String, String>> contacts = new ArrayList<>();
        // Sorted by display name ascending; the three columns are read back by index 0 to 2 in
        // this order.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty; otherwise the cursor is closed once every row is
        // copied.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> contact = new HashMap<>();
                contact.put("name", cursor.getString(0));
                contact.put("phoneNumber", cursor.getString(1));
                // May be null for a contact with no photo.
                contact.put("image", cursor.getString(2));
                contacts.add(contact);
            }
            cursor.close();
        }
        contactList.setAdapter(new ContactsAdapter(this, contacts));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the toolbar the up press was handled.
        onBackPressed();
        return true;
    }
}
