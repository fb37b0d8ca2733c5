package org.norreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.asdtm.goodweather.R;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import standin.Backend;

/**
 * Runs the app in Robolectric against the backend stand-in, which starts once and stays up.
 * Requests run in place of a background thread, so each answer is handled once the main looper
 * idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static Backend backend;
    private static SSLContext ssl;
    private static int accounts;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            ssl = Backend.sslContext(System.getProperty("backend.keystore"));
            backend = new Backend(ssl);
            System.setProperty("api.host", backend.url);
        }
        network(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Android's logger throws on a null message; Robolectric's keeps it. */
    @After
    public void noMessageLoggedWasNull() {
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.msg == null) {
                throw new AssertionError("null message logged under " + log.tag);
            }
        }
    }

    /** A new account at the stand-in, with the given name and a fresh e-mail. */
    static Backend.Account account(String name) {
        return backend.add(name, "user" + (++accounts) + "@example.com", "secret");
    }

    /** Without a network, requests fail before any answer: the JVM's own trust store refuses the stand-in. */
    static void network(boolean up) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory((up ? ssl : SSLContext.getDefault()).getSocketFactory());
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(expected, intent);
    }

    /** Opens the user panel as a login does: the token stored and handed on. */
    static ActivityController<UserPanelActivity> panel(Backend.Account account) {
        String token = backend.session(account);
        storeToken(token);
        return Robolectric.buildActivity(UserPanelActivity.class, new Intent().putExtra("token", token)).setup();
    }

    static void storeToken(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("token", 0).edit().putString("token", token).commit();
    }

    static String storedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("token", 0).getString("token", null);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button and hands the activity what the screen that the button started gives back. */
    static void clickForResult(Activity activity, int button, int resultCode, Intent data) {
        click(activity, button);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }
}
