/*
 * Reports whether the Play Store package is installed, requiring its label to be present and not
 * equal to "Market". A missing package or any other exception gives false.
 */
package com.ixtevel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayUtils {

    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;

        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            app_installed = label != null && !label.equals("Market");
        } catch (Exception e) {
            app_installed = false;
        }

        return app_installed;
    }
}
