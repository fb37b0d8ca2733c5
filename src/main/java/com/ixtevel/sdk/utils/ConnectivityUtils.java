/*
 * Chooses which of an offer's videos to play, based on how fast the current network looks.
 * selectVideo rejects offers with no videos and devices with no active connection. It then turns
 * the connection-class bandwidth estimate into an index from 0 (slowest) to 3 (fastest); when
 * there is no estimate it uses the Wi-Fi or mobile subtype instead. That index points into the
 * adgate_video_qualities string array. pickVideo looks for a video whose quality label matches
 * that name, steps down to lower names, and finally falls back to the first video.
 */
package com.ixtevel.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.ixtevel.adgatemediasdk.R;
import com.ixtevel.sdk.model.Offer;
import com.ixtevel.sdk.model.Video;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.HashMap;

public class ConnectivityUtils {

    /**
     * @return if video for specified quality is not present it will return some video anyway
     * Returned video could be null if Offer does not have Videos or device is not connected to internet
     */
    @Nullable
    public static Video selectVideo(@NonNull Context activity, @NonNull Offer offer) {
        if (offer.videos == null || offer.videos.length == 0) {
            Logger.logError("Offer does not have videos");
            return null;
        }

        NetworkInfo li = getNetworkInfo(activity);

        if (!isConnected(activity, li)) {
            Logger.logError("Device is not connected to internet");
            return null;
        }

        // The array must hold at least four names, ordered from lowest to highest quality, because
        // the index reaches 3 and pickVideo walks downward from it.
        String[] qualityNames = activity.getResources().getStringArray(R.array.adgate_video_qualities);
        int quality = 0;

        ConnectionQuality cm = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();

        // A measured bandwidth class takes priority; the connection type is consulted only when no
        // estimate exists yet.
        if (cm != ConnectionQuality.UNKNOWN) {
            switch (cm) {
                case EXCELLENT:
                    quality = 3;
                    break;
                case GOOD:
                    quality = 2;
                    break;
                case MODERATE:
                    quality = 1;
                    break;
                default:
                    quality = 0;
            }
        } else {
            // Wi-Fi is treated as fast and always gets the top index.
            if (isConnectedWifi(activity, li)) {
                Logger.logDebug("Device is connected to a wi-fi network");
                quality = 3;
            } else {
                Logger.logDebug("Device is connected to mobile network");

                // li cannot be null here because isConnected already returned true. Any subtype
                // not listed, and UNKNOWN, gets the lowest index 0.
                switch (li.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        Logger.logWarning("Internet connection could be too slow to display a video");
                        quality = 0;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        quality = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        quality = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        quality = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        quality = 0;
                        break;
                    default:
                        quality = 0;
                        break;
                }
            }
        }

        Logger.logDebug("Desired video quality: " + qualityNames[quality]);
        return pickVideo(qualityNames, quality, offer);
    }

    private static Video pickVideo(String[] qualityNames, int quality, @NonNull Offer offer) {
        // Videos are keyed by their quality label. If two videos share a label, the later one in
        // the array wins.
        HashMap<String, Video> videosMap = new HashMap<>();

        for (Video v : offer.videos) {
            videosMap.put(v.quality, v);
        }

        String desiredQuality = qualityNames[quality];

        // Example: desired index 3, with videos labelled only by the names at 1 and 0. Names 3 and
        // 2 miss, so the video labelled with name 1 is returned.
        while (quality >= 0) {
            Video video = videosMap.get(qualityNames[quality]);
            if (video != null) {
                return video;
            }

            --quality;
        }

        Logger.logWarning("No video with quality " + desiredQuality + " available");
        // Reached when no label matches any name at or below the desired index. offer.videos is
        // non-empty because selectVideo already checked it.
        return offer.videos[0];
    }

    private static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static boolean isConnected(Context context, NetworkInfo li){
        // Null means the system reports no active network.
        return li != null && li.isConnected();
    }

    private static boolean isConnectedWifi(Context context, NetworkInfo li){
        return li != null && li.isConnected() && li.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
