/*
 * Checks how ConnectivityUtils.selectVideo picks a video of an offer from the active network in
 * Robolectric's connectivity manager and from bandwidth measured by the connection class library:
 * no videos or no network give null, Wi-Fi wants hd, mobile subtypes want lower qualities, and a
 * measured bandwidth overrides the network type.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.ixtevel.sdk.model.Offer;
import com.ixtevel.sdk.model.Video;
import com.ixtevel.sdk.utils.ConnectivityUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The 4k quality is outside the known names, to see what happens when no wanted quality is
     * offered.
     */
    private final Video low = video("low"), medium = video("medium"), hd = video("hd"), other = video("4k");

    private static Video video(String quality) {
        Video video = new Video();
        video.quality = quality;
        return video;
    }

    private static Offer offer(Video... videos) {
        Offer offer = new Offer();
        offer.videos = videos;
        return offer;
    }

    private void network(int type, int subtype) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void forgetBandwidth() {
        // ConnectionClassManager is a shared instance, so measured bandwidth is wiped after each
        // test to keep it from steering the next one.
        ConnectionClassManager.getInstance().reset();
    }

    @Test
    public void noVideosOrNoNetworkGiveNothing() {
        assertNull(ConnectivityUtils.selectVideo(context, offer()));
        // An offer whose videos array is null gives null too, the same as an empty one.
        assertNull(ConnectivityUtils.selectVideo(context, new Offer()));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(ConnectivityUtils.selectVideo(context, offer(low)));
    }

    @Test
    public void wifiTakesTheHighestQualityOrStepsDown() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertSame(hd, ConnectivityUtils.selectVideo(context, offer(low, hd, medium)));
        // Without hd, Wi-Fi steps down to medium.
        assertSame(medium, ConnectivityUtils.selectVideo(context, offer(low, medium)));
        // With no known quality at all, the first video is returned.
        assertSame(other, ConnectivityUtils.selectVideo(context, offer(other, video("8k"))));
    }

    @Test
    public void mobileSubtypeGivesItsQuality() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        // HSPA counts as a medium connection and EDGE as a low one, whatever order the videos come
        // in.
        assertSame(medium, ConnectivityUtils.selectVideo(context, offer(hd, medium, low)));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertSame(low, ConnectivityUtils.selectVideo(context, offer(hd, medium, low)));
        // When the wanted low video is missing, the first video is returned rather than stepping
        // up to hd.
        assertSame(other, ConnectivityUtils.selectVideo(context, offer(other, hd)));
    }

    @Test
    public void measuredBandwidthComesBeforeTheNetworkType() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // 10,000 bytes in 1000 ms is about 80 kilobits per second, slow enough that low is chosen
        // although the network is Wi-Fi.
        ConnectionClassManager.getInstance().addBandwidth(10_000, 1000);
        assertSame(low, ConnectivityUtils.selectVideo(context, offer(hd, medium, low)));
    }
}
