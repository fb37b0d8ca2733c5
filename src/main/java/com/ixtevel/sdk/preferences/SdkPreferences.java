/*
 * Keeps two SDK values in a private SharedPreferences file: a flag saying whether the
 * video-watched-and-closed callback is due, and a VideoFileData object stored as Gson JSON. A
 * single process-wide instance holds one reusable editor. Setters stage a change through it, apply
 * it and return the instance so calls can be chained. Getters read straight from the preferences.
 */
package com.ixtevel.sdk.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.ixtevel.sdk.model.VideoFileData;
import com.google.gson.Gson;

public class SdkPreferences {

    private static final String SDK_PREFERENCES_NAME = "ixtevel_sdk_preferences";

    private static final String PREFERENCE_SHOULD_CALL_ON_VIDEO_CLOSED = "should call onVideoWatchedAndClosed";
    private static final String PREFERENCE_DATA_JSON = "data json";

    /**
     * Created on the first getInstance call and never replaced, so the Context passed to any later
     * call is ignored.
     */
    private static SdkPreferences instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SdkPreferences() {

    }

    private SdkPreferences(Context context) {
        init(context);
    }

    @SuppressLint("CommitPrefEdits")
    private void init(Context context) {
        preferences = context.getSharedPreferences(SDK_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the instance's lifetime. Each setter writes through it and calls
        // apply, which commits the change to disk asynchronously.
        editor = preferences.edit();
    }

    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }

        return instance;
    }

    public SdkPreferences clear() {
        editor.clear().apply();

        return this;
    }

    public SdkPreferences saveFileInfo(@Nullable VideoFileData info) {
        // Passing null removes the stored JSON, so getFileInfo returns null afterwards.
        if (info == null) {
            editor.remove(PREFERENCE_DATA_JSON);
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(info);

            editor.putString(PREFERENCE_DATA_JSON, json).apply();
        }

        editor.apply();

        return this;
    }

    public SdkPreferences setShouldCallOnVideoClosed(boolean shouldCallOnVideoClosed) {
        editor.putBoolean(PREFERENCE_SHOULD_CALL_ON_VIDEO_CLOSED, shouldCallOnVideoClosed);
        editor.apply();

        return this;
    }

    public boolean shouldCallOnVideoClosed() {
        // Returns false if the key was never written or after clear.
        return preferences.getBoolean(PREFERENCE_SHOULD_CALL_ON_VIDEO_CLOSED, false);
    }

    @Nullable
    public VideoFileData getFileInfo() {
        String json = preferences.getString(PREFERENCE_DATA_JSON, null);

        if (json == null) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(json, VideoFileData.class);
    }
}
