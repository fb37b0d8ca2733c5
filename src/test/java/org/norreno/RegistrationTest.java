/*
 * Covers sign-up on RegistryActivity, reached through LoginActivity's registry button.
 * openRegistry also requires that both screens play the same background video, and signUp fills
 * and submits the form. One test follows the server's answers: a new account, a duplicate e-mail,
 * then no network. The other feeds in bad input for the e-mail, password and name checks; none of
 * it reaches the backend.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class RegistrationTest extends AppTestCase {

    /**
     * Starts LoginActivity fresh on each call, so each registry comes with its own login screen.
     */
    private RegistryActivity openRegistry() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.registryBtn);
        RegistryActivity registry = next(login, RegistryActivity.class);
        // both screens play the same background video
        ShadowVideoView video = shadowOf((VideoView) login.findViewById(R.id.background));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(video.getVideoURIString(), shadowOf((VideoView) registry.findViewById(R.id.background)).getVideoURIString());
        return registry;
    }

    private void signUp(RegistryActivity registry, String name, String email, String password) {
        type(registry, R.id.reg_name, name);
        type(registry, R.id.reg_email, email);
        type(registry, R.id.reg_password, password);
        click(registry, R.id.email_sign_up_button);
    }

    @Test
    public void signUpShowsTheServersMessageAndOffersTheWayBack() throws Exception {
        RegistryActivity registry = openRegistry();
        signUp(registry, "Anna Lee", "anna.lee@example.com", "secret");

        assertEquals("Your account has been created. You can log in now.", text(registry, R.id.result));
        // After a success the sign-up button hides and the back button appears, leaving only the
        // way back to login.
        assertFalse(shown(registry, R.id.email_sign_up_button));
        assertTrue(shown(registry, R.id.email_back_button));
        assertEquals("Anna Lee", backend.find("anna.lee@example.com").name);

        // A second registry is opened because the first one no longer shows its sign-up button.
        RegistryActivity again = openRegistry();
        signUp(again, "Anna Lee", "anna.lee@example.com", "secret");
        assertEquals("This e-mail is already registered.", text(again, R.id.result));
        // On a duplicate e-mail the sign-up button stays visible, so the form can be sent again.
        assertTrue(shown(again, R.id.email_sign_up_button));

        // The same registry is reused offline; the error text is matched only by its start.
        network(false);
        signUp(again, "Bea Lee", "bea.lee@example.com", "secret");
        assertTrue(text(again, R.id.result).startsWith("An error ocurred"));
    }

    @Test
    public void eachLocalCheckShowsItsMessageAndSendsNothing() {
        RegistryActivity registry = openRegistry();
        signUp(registry, "Anna", "no-at-sign", "secret");
        assertEquals("Please verify your e-mail.", text(registry, R.id.result));
        // The four-character abcd is refused by the password check, while the five-character abcde
        // on the next line gets past it.
        signUp(registry, "Anna", "bob@example.com", "abcd");
        assertEquals("Your password must have at least 4 characters.", text(registry, R.id.result));
        // Ann, with three characters, is refused by the name check, while the four-letter Anna got
        // past it.
        signUp(registry, "Ann", "bob@example.com", "abcde");
        assertEquals("Your name must have at least 3 characters.", text(registry, R.id.result));
        // None of the three attempts created an account on the backend.
        assertEquals(null, backend.find("bob@example.com"));
    }
}
