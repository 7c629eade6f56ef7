/*
 * Collects the first sign-up step: two typed names, plus age and gender picked from lists.
 * nextClicked checks the four fields in order and stops at the first empty one with a snackbar.
 * When all four are filled, it copies them into the public static fields, stores the names in
 * preferences and opens NextSignupActivity.
 */
package olive.next.aptereada.Account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import olive.next.aptereada.R;
import olive.next.aptereada.Snack.SnackBar;
import olive.next.aptereada.Utility.SharedPrefs;

/**
 * First step of sign-up: name, age and gender, which NextSignupActivity sends with the rest.
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * Set only once every field has passed the checks; they stay in memory for the next step, and
     * only the names are also saved to preferences.
     */
    public static String FirstName, LastName, Age, Gender;

    Toolbar toolbar;
    LinearLayout mainLayout;
    EditText firstName, lastName;
    TextView age, gender;
    SharedPreferences shp;
    /**
     * Filled in onCreate with "1" to "99": index i - 1 holds age i, so ageArr[0] is "1" and
     * ageArr[98] is "99".
     */
    String[] ageArr = new String[99];
    String[] genderArr = {"Male", "Female"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        for (int i = 1; i <= 99; i++) {
            ageArr[i - 1] = String.valueOf(i);
        }
        shp = getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        age = findViewById(R.id.age);
        gender = findViewById(R.id.gender);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Public with a lone View parameter, the form an android:onClick layout attribute requires.
     * The checks run top to bottom, so the user sees one message at a time.
     */
    public void nextClicked(View view) {
        // Names are not trimmed, so a name of only spaces passes. Age and gender are TextViews
        // filled only by pick, so an empty one means nothing was chosen yet.
        if (firstName.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Enter First Name", Toast.LENGTH_SHORT);
        } else if (lastName.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Enter Last Name", Toast.LENGTH_SHORT);
        } else if (age.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Select Age", Toast.LENGTH_SHORT);
        } else if (gender.getText().toString().isEmpty()) {
            new SnackBar(mainLayout, "Select Gender", Toast.LENGTH_SHORT);
        } else {
            FirstName = firstName.getText().toString();
            LastName = lastName.getText().toString();
            Age = age.getText().toString();
            Gender = gender.getText().toString();
            shp.edit().putString(SharedPrefs.First_Name, FirstName).apply();
            shp.edit().putString(SharedPrefs.Last_Name, LastName).apply();
            startActivity(new Intent(this, NextSignupActivity.class));
        }
    }

    public void ageClicked(View view) {
        pick("Select Age", ageArr, age);
    }

    public void genderClicked(View view) {
        pick("Select Gender", genderArr, gender);
    }

    /**
     * Shows a list dialog of the items, and the tapped position indexes them; for example, which 1
     * on the gender list writes "Female" into target.
     */
    private void pick(String title, final String[] items, final TextView target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                target.setText(items[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
