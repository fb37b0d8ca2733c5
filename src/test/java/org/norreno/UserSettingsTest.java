/*
 * Checks UserSettingsActivity opened from the panel's settings button. Logging out must clear the
 * app's stored token, the Facebook access token and the last Google account, and the panel then
 * finishes on its next resume. Deleting removes the account from the backend, so its password no
 * longer logs in. Offline, the screen opens with an empty name and deleting leaves the account in
 * place.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

public class UserSettingsTest extends AppTestCase {

    private UserSettingsActivity openSettings(ActivityController<UserPanelActivity> panel) {
        click(panel.get(), R.id.settings_btn);
        return next(panel.get(), UserSettingsActivity.class);
    }

    @Test
    public void logOutForgetsEverySessionAndClosesThePanel() {
        Application app = RuntimeEnvironment.getApplication();
        // Live Facebook and Google sessions are set up first so that logout has something to
        // clear. getClient must come before getSignInResultFromIntent, because the stored account
        // goes into the context that getClient keeps.
        FacebookSdk.sdkInitialize(app);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-4001"));
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN);
        Auth.GoogleSignInApi.getSignInResultFromIntent(GoogleLoginTest.account("g-4002", "max@example.com", "Max", null));
        Backend.Account account = account("Max");
        account.balance = 70;
        ActivityController<UserPanelActivity> panel = panel(account);

        UserSettingsActivity settings = openSettings(panel);
        assertEquals("Max", text(settings, R.id.settings_user_name));
        assertEquals("70", text(settings, R.id.coins_value));
        assertNotNull(((ImageView) settings.findViewById(R.id.user_settings_pic)).getDrawable());

        // One click must clear all three sessions and finish the screen.
        click(settings, R.id.settings_logout);
        assertTrue(settings.isFinishing());
        assertNull(storedToken());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // The panel only sees the logout when it resumes, and then it finishes.
        panel.pause().resume();
        assertTrue(panel.get().isFinishing());
    }

    @Test
    public void deleteAccountRemovesItAndLogsOut() {
        Backend.Account account = account("Nina");
        UserSettingsActivity settings = openSettings(panel(account));

        click(settings, R.id.settings_delete);
        assertTrue(settings.isFinishing());
        assertNull(storedToken());
        assertNull(backend.find(account.email));

        // A fresh login with the deleted account's e-mail and password gets the same message as a
        // wrong password.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.email, account.email);
        type(login, R.id.password, account.password);
        click(login, R.id.email_sign_in_button);
        assertEquals("Wrong e-mail or password.", text(login, R.id.result));
    }

    @Test
    public void offlineTheSettingsOpenAndDeleteNothing() throws Exception {
        Backend.Account account = account("Tiago");
        ActivityController<UserPanelActivity> panel = panel(account);
        network(false);
        UserSettingsActivity settings = openSettings(panel);
        // Offline the name field stays empty, and the delete below must not reach the backend.
        assertEquals("", text(settings, R.id.settings_user_name));
        click(settings, R.id.settings_delete);
        assertNotNull(backend.find(account.email));
    }
}
