/*
 * Checks GooglePlayUtils.isGooglePlayInstalled against Robolectric's package manager: the store's
 * package has to be installed and its label must not be Market.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixtevel.sdk.utils.GooglePlayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs a package under the store's package name with the given label; installing it again
     * replaces the earlier entry, so the second call relabels the same package.
     */
    private void installPlayStore(String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void playStoreCountsUnlessMissingOrLabelledMarket() {
        assertFalse(GooglePlayUtils.isGooglePlayInstalled(context));
        installPlayStore("Market");
        // A store package still labelled Market does not count as installed.
        assertFalse(GooglePlayUtils.isGooglePlayInstalled(context));
        installPlayStore("Google Play Store");
        assertTrue(GooglePlayUtils.isGooglePlayInstalled(context));
    }
}
