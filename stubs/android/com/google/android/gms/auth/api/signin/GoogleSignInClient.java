/*
 * Stand-in for the Google sign-in client: signing out forgets the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public void signOut() {
        GoogleSignIn.store(context).edit().clear().apply();
    }
}
