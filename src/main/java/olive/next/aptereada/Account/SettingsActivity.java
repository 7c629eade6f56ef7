/*
 * A menu of four rows, each opening one account screen; the toolbar's up arrow acts as back.
 */
package olive.next.aptereada.Account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import olive.next.aptereada.R;

/**
 * The way from the main screen to the profile, plan, subscription and referral screens.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.editDetails).setOnClickListener(this);
        findViewById(R.id.plans).setOnClickListener(this);
        findViewById(R.id.subscription).setOnClickListener(this);
        findViewById(R.id.referFriend).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up returns to whichever screen opened this one, as back would.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Matches on view id because one listener serves all four rows.
        if (v.getId() == R.id.editDetails) {
            startActivity(new Intent(this, EditDetailsActivity.class));
        } else if (v.getId() == R.id.plans) {
            // Only the plans and referral launches carry an extra, naming this screen as where
            // they came from.
            startActivity(new Intent(this, PlansActivity.class).putExtra("redirectPage", "SettingPage"));
        } else if (v.getId() == R.id.subscription) {
            startActivity(new Intent(this, MySubscriptionActivity.class));
        } else if (v.getId() == R.id.referFriend) {
            startActivity(new Intent(this, ReferFriendActivity.class).putExtra("source", "SettingsActivity"));
        }
    }
}
