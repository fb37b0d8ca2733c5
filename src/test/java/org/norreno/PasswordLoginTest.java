/*
 * Drives e-mail and password login from the entry screen through LoginActivity against the
 * backend. A known account opens UserPanelActivity with the stored token in its intent. A wrong
 * password shows the server's message and stores no token. An address without an at sign is
 * stopped on the screen before any request is sent.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.asdtm.goodweather.R;
import org.junit.Test;

public class PasswordLoginTest extends AppTestCase {

    /**
     * Reaches LoginActivity through the entry screen's password button, then fills and submits the
     * form; each test checks a different outcome afterwards.
     */
    private LoginActivity logIn(String email, String password) {
        MainLoginActivity entry = start(MainLoginActivity.class, new Intent());
        click(entry, R.id.password_login_button);
        LoginActivity login = next(entry, LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        return login;
    }

    @Test
    public void loginOpensThePanelWithTheTokenKeptStored() {
        backend.add("Carla", "carla@example.com", "secret");
        LoginActivity login = logIn("carla@example.com", "secret");

        UserPanelActivity panel = next(login, UserPanelActivity.class);
        // The panel must receive the same token that was kept, so both hold one session.
        assertEquals(storedToken(), panel.getIntent().getStringExtra("token"));
        assertFalse(panel.isFinishing());
        assertEquals("Carla", text(panel, R.id.username));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        backend.add("Dan", "dan@example.com", "secret");
        LoginActivity login = logIn("dan@example.com", "wrong-one");

        assertEquals("Wrong e-mail or password.", text(login, R.id.result));
        assertFalse(shown(login, R.id.login_progress));
        // A failed login leaves no token behind for a later panel to open with.
        assertNull(storedToken());
    }

    @Test
    public void emailWithoutAtSignSendsNothing() {
        LoginActivity login = logIn("dan.example.com", "secret");

        assertFalse(shown(login, R.id.login_progress));
        // An empty result text is what sets this apart from the server-error case: the form is
        // stopped before any request, so no server message can appear.
        assertEquals("", text(login, R.id.result));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
