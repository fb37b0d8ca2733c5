/*
 * Writes SDK log messages only while IxteVel reports debug mode. Each message goes to logcat
 * under the IxteVel tag and is also appended to a per-day text file in an ixtevel folder
 * on external storage. Warnings and errors get a severity prefix in the file. Null or empty
 * messages are dropped before the debug check, so they never touch IxteVel.
 */
package com.ixtevel.sdk.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ixtevel.sdk.classes.IxteVel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
    private static final String TAG = "IxteVel";

    public static void logDebug(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (IxteVel.getInstance().isInDebugMode()) {
            Log.d(TAG, message);
            appendLog(message);
        }
    }

    public static void logWarning(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (IxteVel.getInstance().isInDebugMode()) {
            Log.w(TAG, message);
            appendLog("Warning: " + message);
        }
    }

    public static void logError(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (IxteVel.getInstance().isInDebugMode()) {
            Log.e(TAG, message);
            appendLog("Error: " + message);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static void appendLog(String text){
        String logDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String logTime = new SimpleDateFormat("HH:mm:ss.S").format(Calendar.getInstance().getTime());

        // One file per calendar day, named from the yyyy-MM-dd date. Each line reads "HH:mm:ss.S:
        // text".
        File logFile = new File(Environment.getExternalStorageDirectory() + "/ixtevel/log-" + logDate + ".txt");
        if (!logFile.exists()) {
            try {
                logFile.getParentFile().mkdirs();
                // If the file cannot be created, the message is skipped; the logcat output has
                // already been written.
                if (!logFile.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // Append mode keeps the day's earlier lines. The writer is closed after every message,
            // so each line is flushed immediately.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(logTime);
            buf.append(": ");
            buf.append(text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
