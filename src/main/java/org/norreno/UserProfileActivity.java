/*
 * Shows and edits the profile of the user passed in the launching Intent as the parcelable extra
 * "user", then sends the edits with that user's token. onCreate fills the views, maps the stored
 * sex code to a spinner position and asks for the country list. When the list comes back,
 * processFinishCountries builds the country spinner and preselects the user's country. The save
 * button maps the spinner positions back to codes and sends an update; the update callback closes
 * the screen. The fields user, dropdown and countries are shared by all these steps, and countries
 * stays null until the country list has arrived.
 */
package org.norreno;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.asdtm.goodweather.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements AsyncResponseCountries, DatePickerFragment.TheListener, AsyncResponseUpdate {
    /**
     * Filled from the Intent in onCreate; its token authorizes both requests, and its country id
     * and name seed the country choice.
     */
    User user;
    Spinner dropdown;
    /**
     * Null until processFinishCountries runs, which is why the save handler checks it before
     * reading a selection.
     */
    Spinner countries;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        dropdown = findViewById(R.id.spinner1);
        // The order fixes the codes both ways: position 0 is "M", 1 is "F" and 2 is "T", matching
        // the two switches below.
        String[] items = new String[]{"Male", "Female", "Trans"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        if(user!=null)
        {
            ImageView profile_pic = findViewById(R.id.profile_picture);
            DownloadImageTask download = new DownloadImageTask(profile_pic);
            download.execute(user.avatar);
            TextView profile_name = findViewById(R.id.profile_name);
            profile_name.setText(user.name);
            TextView profile_birth = findViewById(R.id.profile_birthdate);
            profile_birth.setText(user.birthdate);
            // a dashboard without a profile leaves sex null, which takes the default
            switch(String.valueOf(user.sex)){
                case "M":
                    dropdown.setSelection(0);
                    break;
                case "F":
                    dropdown.setSelection(1);
                    break;
                default:
                    dropdown.setSelection(2);
                    break;
            }
        }
        else
        {
            // without a user there is nothing to show or save
            finish();
            // The return is needed because the lines below read user.token and would throw on a
            // null user.
            return;
        }

        Api.getCountries getCountries = new Api.getCountries();
        getCountries.delegate = UserProfileActivity.this;
        // The delegate is this activity, so the country list is expected back in
        // processFinishCountries.
        getCountries.execute(user.token);
        Button save = findViewById(R.id.save_profile);
        save.setOnClickListener(v -> {
            Api.updateProfile upProfile = new Api.updateProfile();
            upProfile.delegate = this;
            TextView nameObject = findViewById(R.id.profile_name);
            // Starts from the stored name, so it is kept when the list has not loaded yet or the
            // placeholder is still selected.
            String country_name = user.country_name;
            // the first entry is the placeholder, not a country
            if(countries!=null && countries.getSelectedItemPosition()>0) {
                country_name = countries.getSelectedItem().toString();
            }
            String sex;
            // Inverse of the mapping in onCreate: for example, position 1 sends "F".
            switch(dropdown.getSelectedItemPosition()){
                case 0:
                    sex = "M";
                    break;
                case 1:
                    sex = "F";
                    break;
                default:
                    sex = "T";
                    break;
            }
            TextView birthdateObject = findViewById(R.id.profile_birthdate);
            // Arguments go as token, name, country name, sex, birth date; the text views are read
            // at click time, so a date set through returnBirthDate is included.
            upProfile.execute(user.token, nameObject.getText().toString(), country_name, sex, birthdateObject.getText().toString());
        });
        ImageButton back = findViewById(R.id.profile_back);
        back.setOnClickListener(v -> finish());
    }

    /**
     * This activity implements DatePickerFragment.TheListener, whose returnBirthDate writes the
     * picked date into the birth-date text.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(this.getFragmentManager(), "datePicker");
    }

    @Override
    public void processFinishCountries(JSONArray output, int status) throws JSONException {
        // Assigning the field here is what lets the save handler start using the selected country.
        countries = this.findViewById(R.id.spinner_countries);
        ArrayList<String> countries_names = new ArrayList<>();
        countries_names.add("Select your country");
        // Stays null when output is null, when user.country is null or when no id matches; the
        // spinner then stays on the placeholder.
        Integer sel_country = null;
        if(output!=null) {
            for (int y = 0; y < output.length(); y++) {
                JSONObject countryData = output.getJSONObject(y);
                countries_names.add(countryData.getString("name"));
                // If the country with id 7 sits at index 2 of output, sel_country becomes 2 and
                // the spinner selects position 3. With duplicate ids the last match wins.
                if (user.country != null && user.country == countryData.getInt("id")) {
                    sel_country = y;
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countries_names);
        countries.setAdapter(adapter);
        // The first entry is the placeholder, so country positions are shifted by one
        if(sel_country!=null) {
            countries.setSelection(sel_country+1);
        }

    }

    @Override
    public void returnBirthDate(String date) {
        TextView birthdateTextView = this.findViewById(R.id.profile_birthdate);
        birthdateTextView.setText(date);
    }

    @Override
    public void processFinishUpdate(JSONObject output, int status_code) {
        // Closes the screen whatever the status code or reply.
        this.finish();
    }
}
