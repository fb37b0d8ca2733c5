/*
 * Stand-in for the Facebook SDK (a sign-in service that can't be had here). It keeps the
 * application context, where the current access token is stored.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static SharedPreferences store() {
        return applicationContext.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
    }
}
