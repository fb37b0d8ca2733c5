/*
 * Checks UserProfileActivity opened from the panel. It fills name, birth date, sex and country
 * from the account, edits them through the date picker and spinners, and saves them. After a pause
 * and resume the panel shows the new name, and a reopened profile shows the new values. Offline,
 * the country list holds only its prompt and saving still sends the request; started without a
 * user, the screen finishes at once.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;

public class UserProfileTest extends AppTestCase {

    static Spinner spinner(UserProfileActivity profile, int id) {
        return profile.findViewById(id);
    }

    @Test
    public void profileShowsEditsAndSavesTheUser() {
        Backend.Account account = account("Lara");
        // Country 4 must come up as Spain in the list.
        account.country = 4;
        account.sex = "F";
        account.birthdate = "1990-05-01";
        ActivityController<UserPanelActivity> panel = panel(account);

        click(panel.get(), R.id.my_profile);
        UserProfileActivity profile = next(panel.get(), UserProfileActivity.class);
        assertEquals("Lara", text(profile, R.id.profile_name));
        assertEquals("1990-05-01", text(profile, R.id.profile_birthdate));
        assertEquals("Female", spinner(profile, R.id.spinner1).getSelectedItem());
        Spinner countries = spinner(profile, R.id.spinner_countries);
        assertEquals("Select your country", countries.getItemAtPosition(0));
        // The count is the prompt plus five countries from the backend; offline the list holds
        // only the prompt.
        assertEquals(6, countries.getCount());
        assertEquals("Spain", countries.getSelectedItem());

        click(profile, R.id.profile_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is February and the field reads 2001-02-03.
        picker.updateDate(2001, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the date listener has written the field before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("2001-02-03", text(profile, R.id.profile_birthdate));

        type(profile, R.id.profile_name, "Lara Cruz");
        countries.setSelection(3);
        // Position 0 of the sex spinner saves as Male, as the reopened profile shows.
        spinner(profile, R.id.spinner1).setSelection(0);
        click(profile, R.id.save_profile);
        assertTrue(profile.isFinishing());

        // A pause and resume makes the panel load the user again, which is how the saved name
        // reaches it.
        panel.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Lara Cruz", text(panel.get(), R.id.username));
        click(panel.get(), R.id.my_profile);
        UserProfileActivity again = next(panel.get(), UserProfileActivity.class);
        assertEquals("Portugal", spinner(again, R.id.spinner_countries).getSelectedItem());
        assertEquals("Male", spinner(again, R.id.spinner1).getSelectedItem());
        assertEquals("2001-02-03", text(again, R.id.profile_birthdate));
    }

    @Test
    public void offlineTheProfileSendsNoPlaceholderAndWithoutAUserItCloses() throws Exception {
        assertTrue(start(UserProfileActivity.class, new Intent()).isFinishing());

        ActivityController<UserPanelActivity> panel = panel(account("Sara"));
        network(false);
        click(panel.get(), R.id.my_profile);
        UserProfileActivity profile = next(panel.get(), UserProfileActivity.class);
        // With no network the country list keeps only its prompt.
        assertEquals(1, spinner(profile, R.id.spinner_countries).getCount());
        click(profile, R.id.save_profile);
        // The save is checked through the request URL logged under myApp: it must end with empty
        // country and birth date rather than the prompt text.
        assertTrue(ShadowLog.getLogsForTag("myApp").stream().anyMatch(log ->
                log.msg.endsWith("user/profile?name=Sara&country=&sex=T&birthdate=")));
        assertTrue(profile.isFinishing());
    }
}
