/*
 * Exercises UserPanelActivity: what it shows for an account, which screen each button opens, how
 * it behaves before its dashboard request answers, and what happens with an unknown token. It also
 * covers the Terms screen, shown only on the first panel opened in a test. A fresh panel starts
 * Terms before anything else, so tests take that activity with next before looking for later ones.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class UserPanelTest extends AppTestCase {

    @Test
    public void panelShowsTheUserAndOpensEachScreen() {
        Backend.Account account = account("Hugo Sousa");
        account.balance = 1234;
        UserPanelActivity panel = panel(account).get();

        assertEquals("Hugo Sousa", text(panel, R.id.username));
        assertEquals("1234", text(panel, R.id.coins_value));
        assertNotNull(((ImageView) panel.findViewById(R.id.profile_pic)).getDrawable());
        // Takes the Terms activity started on opening, so the clicks below find their own
        // activities next.
        next(panel, Terms.class);

        click(panel, R.id.my_profile);
        assertEquals("Hugo Sousa", next(panel, UserProfileActivity.class).user.name);
        click(panel, R.id.settings_btn);
        assertEquals(panel.token, next(panel, UserSettingsActivity.class).token);
        click(panel, R.id.buy_prizes);
        assertEquals(1234, (int) next(panel, UserPrizesActivity.class).user.balance);

        click(panel, R.id.invite_friends);
        // Invite friends starts a chooser wrapping the share intent, and the shared text is
        // checked only by its store-link prefix.
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details"));

        // The offer wall is checked through log lines under the tag IxteVel. One line must end
        // with the account id and the name passed as s2, and the second line logged must report
        // the wall as shown.
        click(panel, R.id.superrewards);
        assertTrue(ShadowLog.getLogsForTag("IxteVel").stream().anyMatch(log ->
                log.msg.endsWith("loaded for user " + account.id + " {s2=Hugo Sousa}")));
        assertEquals("Offer wall shown", ShadowLog.getLogsForTag("IxteVel").get(1).msg);

        click(panel, R.id.back);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void untilTheDashboardAnswersOnlySettingsOpen() {
        // An executor that drops every task means the dashboard request never answers, so the
        // panel stays in its waiting state.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        String token = backend.session(account("Rui"));
        storeToken(token);
        UserPanelActivity panel = start(UserPanelActivity.class, new Intent().putExtra("token", token));
        next(panel, Terms.class);

        click(panel, R.id.my_profile);
        click(panel, R.id.buy_prizes);
        click(panel, R.id.superrewards);
        // While the user is not loaded, profile, prizes and offer wall start nothing.
        assertNull(shadowOf(panel).getNextStartedActivity());
        click(panel, R.id.settings_btn);
        // Settings opens anyway, carrying the token the panel got from its intent.
        assertEquals(token, next(panel, UserSettingsActivity.class).token);
    }

    @Test
    public void termsShowOnTheFirstOpenOnly() {
        // After Terms is accepted, a second panel starts nothing, even for another account, so
        // acceptance is not kept per account.
        UserPanelActivity first = panel(account("Ines")).get();
        Terms terms = next(first, Terms.class);
        assertEquals("https://www.rewards-app.example/terms_mobile",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        click(terms, R.id.accept_terms);
        assertTrue(terms.isFinishing());

        UserPanelActivity later = panel(account("Joao")).get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void termsCloseOnDisagree() {
        // Terms is built on its own, without a panel, because disagreeing only has to finish it.
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        click(terms, R.id.disagree_terms);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void unknownTokenShowsAnErrorAndCloses() {
        // The backend holds no session for this token, so the dashboard request fails, which
        // brings up the connection-error toast and closes the panel.
        storeToken("unknown-token");
        UserPanelActivity panel = start(UserPanelActivity.class, new Intent().putExtra("token", "unknown-token"));

        assertEquals("Error connecting to server.", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isFinishing());
    }
}
