/*
 * Checks the entry screen and help pages: a stored token, a current Facebook token or a signed-in
 * Google account sends MainLoginActivity straight on to the user panel, swipes move forward and
 * back through the help pages, and the last help page opens password login.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.asdtm.goodweather.R;
import org.junit.Test;

public class EntryScreenTest extends AppTestCase {

    @Test
    public void storedTokenOpensThePanelAtOnce() {
        // A token from a real session at the backend is stored before the entry screen starts.
        storeToken(backend.session(account("Fay")));
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());

        assertEquals(storedToken(), next(entry, UserPanelActivity.class).getIntent().getStringExtra("token"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void currentFacebookTokenLogsInByItself() {
        FacebookLoginTest.facebookLogin(start(MainLoginActivity.class, new Intent()),
                R.id.login_button, Activity.RESULT_OK, "fb-token", "fb-3001");
        // The earlier login leaves a current Facebook token; clearing the stored one shows the
        // entry screen logs in from that token alone.
        storeToken(null);

        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        next(entry, UserPanelActivity.class);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void signedInGoogleAccountLogsInByItself() {
        GoogleLoginTest.googleSignIn(start(MainLoginActivity.class, new Intent()), R.id.sign_in_button,
                GoogleLoginTest.account("g-3002", "gil@example.com", "Gil", null));
        storeToken(null);

        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        next(entry, UserPanelActivity.class);
        assertTrue(entry.isFinishing());
    }

    /**
     * Sends down, move and up 40 ms apart at one height; for dx of 300 that is 300 px in well
     * under a second, well past both swipe thresholds, and negative dx swipes left.
     */
    static void swipe(Activity activity, float dx) {
        View view = activity.findViewById(R.id.background);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }

    @Test
    public void swipesWalkThroughTheHelpPages() {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        // A left swipe opens the next help page.
        swipe(entry, -300);
        helpPage2Activity page2 = next(entry, helpPage2Activity.class);
        swipe(page2, -300);
        helpPage3Activity page3 = next(page2, helpPage3Activity.class);

        // A right swipe closes the page, going back to the one before.
        swipe(page3, 300);
        assertTrue(page3.isFinishing());
        swipe(page2, 300);
        assertTrue(page2.isFinishing());
    }

    @Test
    public void helpPage3OpensPasswordLogin() {
        helpPage3Activity page3 = start(helpPage3Activity.class, new Intent());
        click(page3, R.id.password_login_button2);
        next(page3, LoginActivity.class);
        assertTrue(page3.isFinishing());
    }

    @Test
    public void helpPage2ClosesWhenATokenIsStored() {
        storeToken("some-token");
        // A help page started with a token already stored closes at once.
        assertTrue(start(helpPage2Activity.class, new Intent()).isFinishing());
    }
}
