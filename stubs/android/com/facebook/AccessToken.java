/*
 * Stand-in for the Facebook SDK's access token: the token and user id of a Facebook login. The
 * current one is kept in the SDK's preferences until LoginManager logs out.
 */
package com.facebook;

import android.content.SharedPreferences;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences store = FacebookSdk.store();
        String token = store.getString("token", null);
        return token == null ? null : new AccessToken(token, store.getString("user_id", null));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = FacebookSdk.store().edit().clear();
        if (accessToken != null) {
            editor.putString("token", accessToken.token).putString("user_id", accessToken.userId);
        }
        editor.apply();
    }
}
