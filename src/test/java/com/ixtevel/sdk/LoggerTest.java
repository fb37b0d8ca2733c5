/*
 * Checks that Logger writes nothing outside debug mode and, in debug mode, writes each non-empty
 * message both to logcat under the IxteVel tag and as a line of the day's log file on external
 * storage.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.ixtevel.sdk.classes.IxteVel;
import com.ixtevel.sdk.utils.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * The file name is today's date, computed the same way Logger names its daily file.
     */
    private final File logFile = new File(Environment.getExternalStorageDirectory(),
            "ixtevel/log-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");

    @After
    public void leaveDebugMode() {
        // IxteVel is a shared instance, so debug mode is switched back off to keep it from
        // reaching other tests.
        IxteVel.getInstance().setDebugMode(false);
    }

    @Test
    public void writesOnlyInDebugModeToLogcatAndTheDaysFile() throws Exception {
        Logger.logError("hidden");
        assertTrue(ShadowLog.getLogsForTag("IxteVel").isEmpty());
        assertFalse(logFile.exists());

        IxteVel.getInstance().setDebugMode(true);
        Logger.logDebug("first");
        Logger.logWarning("second");
        Logger.logError("third");
        // Empty and null messages are dropped, so only the three above reach logcat and the file.
        Logger.logError("");
        Logger.logDebug(null);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IxteVel");
        assertEquals(3, logs.size());
        assertEquals(Log.WARN, logs.get(1).type);
        List<String> lines = Files.readAllLines(logFile.toPath());
        assertEquals(3, lines.size());
        // Each line is the time of day with fractional seconds, a colon and the message; warnings
        // and errors carry a Warning: or Error: prefix that debug lines lack.
        assertTrue(lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d+: first"));
        assertTrue(lines.get(1).endsWith(": Warning: second"));
        assertTrue(lines.get(2).endsWith(": Error: third"));
    }
}
