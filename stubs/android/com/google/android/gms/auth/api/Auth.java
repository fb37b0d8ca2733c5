/*
 * Stand-in for Google sign-in (a sign-in service that can't be had here). The sign-in screen hands
 * back the account in its result; a result with an account is a success, and that account becomes
 * the last signed-in one.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
            if (id == null) {
                return new GoogleSignInResult(null, new Status("SIGN_IN_FAILED"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                    data.getStringExtra(GoogleSignInAccount.EXTRA_NAME),
                    data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO));
            GoogleSignIn.remember(account);
            return new GoogleSignInResult(account, new Status("SUCCESS"));
        }
    }
}
