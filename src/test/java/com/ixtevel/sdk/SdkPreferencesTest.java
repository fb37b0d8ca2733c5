/*
 * Checks that SdkPreferences keeps the saved video file data and the flag for calling
 * onVideoClosed as two separate entries that clear can reset together.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtevel.sdk.model.VideoFileData;
import com.ixtevel.sdk.preferences.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkPreferencesTest {

    @Test
    public void storesFileInfoAndTheVideoClosedFlag() {
        SdkPreferences preferences = SdkPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertNull(preferences.getFileInfo());
        assertFalse(preferences.shouldCallOnVideoClosed());

        VideoFileData info = new VideoFileData();
        info.url = "https://videos.example/ad.mp4";
        info.path = "/data/ad.mp4";
        // saveFileInfo returns the preferences, so calls can be chained.
        preferences.saveFileInfo(info).setShouldCallOnVideoClosed(true);
        assertEquals("https://videos.example/ad.mp4", preferences.getFileInfo().url);
        assertEquals("/data/ad.mp4", preferences.getFileInfo().path);
        assertTrue(preferences.shouldCallOnVideoClosed());

        // Saving null removes only the file data; the flag keeps its value.
        preferences.saveFileInfo(null);
        assertNull(preferences.getFileInfo());
        assertTrue(preferences.shouldCallOnVideoClosed());

        // clear resets both entries, the flag back to false.
        preferences.saveFileInfo(info).clear();
        assertNull(preferences.getFileInfo());
        assertFalse(preferences.shouldCallOnVideoClosed());
    }
}
