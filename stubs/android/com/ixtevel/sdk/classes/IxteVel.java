/*
 * Stand-in for the offer wall service (an ad service that can't be had here). Loading a wall
 * reports success and showing it reports the wall closed; both are written to logcat. The debug
 * switch is the one that Logger reads.
 */
package com.ixtevel.sdk.classes;

import android.content.Context;
import android.util.Log;

import com.ixtevel.sdk.network.OnOfferWallLoadFailed;
import com.ixtevel.sdk.network.OnOfferWallLoadSuccess;

import java.util.HashMap;

public class IxteVel {
    private static final String TAG = "IxteVel";
    private static final IxteVel instance = new IxteVel();

    private boolean debugMode;

    public interface OnOfferWallClosed {
        void onOfferWallClosed();
    }

    public static IxteVel getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isInDebugMode() {
        return debugMode;
    }

    public void loadOfferWall(Context context, String wallCode, String userId, HashMap<String, String> params,
                              OnOfferWallLoadSuccess onSuccess, OnOfferWallLoadFailed onFailed) {
        Log.i(TAG, "Offer wall " + wallCode + " loaded for user " + userId + " " + params);
        onSuccess.onOfferWallLoadSuccess();
    }

    public void showOfferWall(Context context, OnOfferWallClosed onClosed) {
        Log.i(TAG, "Offer wall shown");
        onClosed.onOfferWallClosed();
    }
}
