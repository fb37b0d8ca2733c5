/*
 * Checks that Api.addImpressionToUser, run with a unit id and a session token from the backend,
 * records that id on the account and hands its delegate a JSON answer whose success flag is true.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.Backend;

public class ImpressionTest extends AppTestCase {

    @Test
    public void impressionIsRecordedForTheSignedInUser() throws Exception {
        Backend.Account account = account("Rui");
        // A one-slot array lets the lambda store the answer, since a lambda may only capture
        // effectively final locals.
        JSONObject[] answer = new JSONObject[1];
        Api.addImpressionToUser task = new Api.addImpressionToUser();
        task.delegate = (output, status) -> answer[0] = output;
        task.execute("unit-7", backend.session(account));
        // Runs pending main-looper work so the delegate has been called before answer[0] is read.
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("unit-7"), account.impressions);
        assertTrue(answer[0].getBoolean("success"));
    }
}
