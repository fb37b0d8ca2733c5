/*
 * Checks Facebook login from the entry screen and the last help page: a granted token is exchanged
 * at the backend, stored and handed to the user panel, while a refused or cancelled login leaves
 * the user on the screen with the loader hidden.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import org.asdtm.goodweather.R;
import org.junit.Test;

public class FacebookLoginTest extends AppTestCase {

    /** Taps the Facebook button and hands back what Facebook's login screen gives. */
    static void facebookLogin(Activity activity, int button, int resultCode, String token, String userId) {
        // The result carries the token and user id as Facebook's login screen would return them;
        // null values stand for a login that gave none.
        clickForResult(activity, button, resultCode, new Intent()
                .putExtra(CallbackManager.EXTRA_TOKEN, token).putExtra(CallbackManager.EXTRA_USER_ID, userId));
    }

    @Test
    public void entryScreenLoginStoresTheTokenAndOpensThePanel() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        facebookLogin(entry, R.id.login_button, Activity.RESULT_OK, "fb-token", "fb-1001");

        UserPanelActivity panel = next(entry, UserPanelActivity.class);
        assertEquals(storedToken(), panel.getIntent().getStringExtra("token"));
        // The user id also becomes Facebook's current access token, which EntryScreenTest relies
        // on for logging in by itself.
        assertEquals("fb-1001", AccessToken.getCurrentAccessToken().getUserId());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void helpPageLoginStoresTheTokenAndOpensThePanel() {
        helpPage3Activity help = start(helpPage3Activity.class, new Intent());
        facebookLogin(help, R.id.login_button2, Activity.RESULT_OK, "fb-token", "fb-1002");

        UserPanelActivity panel = next(help, UserPanelActivity.class);
        assertEquals(storedToken(), panel.getIntent().getStringExtra("token"));
    }

    @Test
    public void refusedLoginHidesTheLoaderAndShowsTheError() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        // An empty user id makes the login fail, which shows the refusal text and stores no token.
        facebookLogin(entry, R.id.login_button, Activity.RESULT_OK, "fb-token", "");
        assertEquals("Facebook login refused.", text(entry, R.id.result));
        assertFalse(shown(entry, R.id.loader));
        assertNull(storedToken());

        helpPage3Activity help = start(helpPage3Activity.class, new Intent());
        // An empty token on the help page fails too, keeping the page open with its loader hidden.
        facebookLogin(help, R.id.login_button2, Activity.RESULT_OK, "", "fb-1003");
        assertFalse(shown(help, R.id.loader2));
        assertFalse(help.isFinishing());
    }

    @Test
    public void cancelledLoginLeavesTheScreenAsItWas() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        // A cancelled login sets no Facebook token and shows no error text.
        facebookLogin(entry, R.id.login_button, Activity.RESULT_CANCELED, null, null);

        assertFalse(shown(entry, R.id.loader));
        assertEquals("", text(entry, R.id.result));
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(entry.isFinishing());
    }
}
