/*
 * Stand-in for Google sign-in: keeps the last signed-in account in the application's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {
    private static Context applicationContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        applicationContext = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString(GoogleSignInAccount.EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id,
                store.getString(GoogleSignInAccount.EXTRA_EMAIL, null),
                store.getString(GoogleSignInAccount.EXTRA_NAME, null),
                store.getString(GoogleSignInAccount.EXTRA_PHOTO, null));
    }

    /** Makes the account the last signed-in one. */
    public static void remember(GoogleSignInAccount account) {
        // This stub uses the context saved by an earlier getClient call, so calling it before
        // getClient fails; the public GoogleSignIn class has no such method.
        store(applicationContext).edit()
                .putString(GoogleSignInAccount.EXTRA_ID, account.getId())
                .putString(GoogleSignInAccount.EXTRA_EMAIL, account.getEmail())
                .putString(GoogleSignInAccount.EXTRA_NAME, account.getDisplayName())
                .putString(GoogleSignInAccount.EXTRA_PHOTO, account.photoUrl)
                .apply();
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
