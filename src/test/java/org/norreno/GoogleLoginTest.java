/*
 * Checks Google sign-in from the entry screen and the last help page: a signed-in account is
 * registered at the backend with its name and picture, its token stored and handed to the user
 * panel, while a cancelled sign-in shows a toast.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GoogleLoginTest extends AppTestCase {

    /** Taps the Google button and hands back what Google's sign-in screen gives. */
    static void googleSignIn(Activity activity, int button, Intent account) {
        // A null account stands for a cancelled sign-in, so it is sent back as RESULT_CANCELED
        // with no data.
        clickForResult(activity, button, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    /**
     * Builds the result as Google's sign-in screen would return it; any field may be null.
     */
    static Intent account(String id, String email, String name, String photo) {
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, id).putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_NAME, name).putExtra(GoogleSignInAccount.EXTRA_PHOTO, photo);
    }

    @Test
    public void entryScreenSignInSendsTheWholeNameAndPicture() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        googleSignIn(entry, R.id.sign_in_button,
                account("g-2001", "ann.lee@example.com", "Ann Lee", backend.url + "avatar.png"));

        UserPanelActivity panel = next(entry, UserPanelActivity.class);
        assertEquals(storedToken(), panel.getIntent().getStringExtra("token"));
        // The backend keeps the whole display name, not only the first name.
        assertEquals("Ann Lee", backend.find("ann.lee@example.com").name);
        assertEquals(backend.url + "avatar.png", backend.find("ann.lee@example.com").picture);
    }

    @Test
    public void helpPageSignInWithoutPhotoStoresTheTokenAndOpensThePanel() {
        helpPage3Activity help = start(helpPage3Activity.class, new Intent());
        googleSignIn(help, R.id.sign_in_button2, account("g-2002", "eva.lee@example.com", "Eva Lee", null));

        UserPanelActivity panel = next(help, UserPanelActivity.class);
        assertEquals(storedToken(), panel.getIntent().getStringExtra("token"));
        assertEquals("Eva Lee", backend.find("eva.lee@example.com").name);
        // With no photo, the user panel still gets an avatar: the backend's avatar.png.
        assertEquals(backend.url + "avatar.png", panel.user.avatar);
    }

    @Test
    public void failedSignInShowsLoginUnsuccessful() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        googleSignIn(entry, R.id.sign_in_button, null);
        // A cancelled sign-in shows the toast on either screen and stores no token.
        assertEquals("Login Unsuccessful", ShadowToast.getTextOfLatestToast());

        helpPage3Activity help = start(helpPage3Activity.class, new Intent());
        googleSignIn(help, R.id.sign_in_button2, null);
        assertEquals("Login Unsuccessful", ShadowToast.getTextOfLatestToast());
        assertNull(storedToken());
    }
}
