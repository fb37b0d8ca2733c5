/*
 * Drives CenteredVideoView with Robolectric's shadow media player and checks its state machine:
 * playback starts only once play was asked for, the player is prepared and the surface exists;
 * pause resumes, end and stop restart from zero; seconds are ticked per video; detaching releases
 * the player; and the picture is scaled to fit the view. Each test builds its view through
 * newView, which captures the player the view creates, and steps time by idling the main looper.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import com.ixtevel.sdk.view.CenteredVideoView;
import com.ixtevel.sdk.view.CenteredVideoView.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CenteredVideoViewTest {
    private static final String URL = "https://videos.example/ad.mp4";
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer player;

    private CenteredVideoView newView() {
        // Declares the URL as a 5000 ms video that prepares with no delay, and keeps the player
        // and its shadow that the view is about to create, so the tests can inspect them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            mediaPlayer = mp;
            player = shadow;
        });
        CenteredVideoView view = new CenteredVideoView(RuntimeEnvironment.getApplication());
        view.setDataSource(URL);
        return view;
    }

    private static void step(CenteredVideoView view, String step) {
        switch (step) {
            case "play":
                view.play();
                break;
            case "prepare":
                // Idling the main looper runs the player's posted prepared callback, which is what
                // "prepare" means here.
                ShadowLooper.idleMainLooper();
                break;
            default:
                view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        }
    }

    private static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playStartsOnlyOnceAllThreeAreThere() {
        // The three orders put play first, surface first and prepare last, showing the start does
        // not depend on which of the three comes first; the state is checked before each step so
        // no partial set starts playback.
        for (String order : new String[] {"play prepare surface", "surface prepare play", "play surface prepare"}) {
            CenteredVideoView view = newView();
            for (String step : order.split(" ")) {
                assertNotEquals(order, State.PLAY, view.getState());
                step(view, step);
            }
            assertEquals(order, State.PLAY, view.getState());
            assertTrue(order, player.isReallyPlaying());
        }
    }

    @Test
    public void pauseResumesWhileEndAndStopStartOver() {
        CenteredVideoView view = newView();
        List<Integer> ticks = new ArrayList<>();
        view.setOnTickListener(ticks::add);
        step(view, "play");
        step(view, "surface");
        step(view, "prepare");
        idleFor(2500);
        // Ticks fire at 0, 1000 and 2000 ms, so 2500 ms of playback gives three.
        assertEquals(List.of(0, 1, 2), ticks);

        view.pause();
        assertEquals(State.PAUSE, view.getState());
        assertFalse(player.isReallyPlaying());
        view.play();
        // Playing after a pause resumes from where it stopped rather than from zero.
        assertEquals(2500, mediaPlayer.getCurrentPosition());

        idleFor(3000);
        assertEquals(State.END, view.getState());
        // Resumed at 2500 ms, the 5000 ms video ticks at 3000 and 4000 ms and then ends, giving 4
        // watched seconds.
        assertEquals(List.of(0, 1, 2, 3, 4), ticks);
        assertEquals(4, view.getWatchedSeconds());
        view.play();
        ShadowLooper.idleMainLooper();
        assertEquals(State.PLAY, view.getState());
        // Playing after the end rewinds to the start.
        assertEquals(0, mediaPlayer.getCurrentPosition());

        idleFor(1000);
        view.stop();
        assertEquals(State.STOP, view.getState());
        assertFalse(player.isReallyPlaying());
        view.play();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isReallyPlaying());
        // After stop, play starts the same source again from zero.
        assertEquals(0, mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aNewVideoCountsItsOwnSeconds() {
        CenteredVideoView view = newView();
        List<Integer> ticks = new ArrayList<>();
        view.setOnTickListener(ticks::add);
        for (String step : new String[] {"play", "surface", "prepare"}) {
            step(view, step);
        }
        idleFor(2500);
        view.setDataSource(URL);
        step(view, "play");
        step(view, "prepare");
        idleFor(1500);
        // Setting a new source resets the tick count, so the second video counts 0, 1 again.
        assertEquals(List.of(0, 1, 2, 0, 1), ticks);
    }

    @Test
    public void aDetachedViewReleasesItsPlayerAndAttachedAgainPlaysANewSource() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CenteredVideoView view = newView();
        activity.setContentView(view);
        ShadowMediaPlayer released = player;
        // Replacing the content view detaches the view, which must release its player, seen as the
        // shadow's END state.
        activity.setContentView(new android.view.View(activity));
        assertEquals(ShadowMediaPlayer.State.END, released.getState());

        activity.setContentView(view);
        // A new source is needed after reattaching because the released player is gone.
        view.setDataSource(URL);
        for (String step : new String[] {"surface", "play", "prepare"}) {
            step(view, step);
        }
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void videoIsScaledToFitTheView() {
        // Runs once with the video size known after layout and once before, so both orders must
        // give the same matrix.
        for (boolean sizeBeforeLayout : new boolean[] {false, true}) {
            CenteredVideoView view = newView();
            MediaPlayer.OnVideoSizeChangedListener sizeListener =
                    ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
            if (sizeBeforeLayout) {
                sizeListener.onVideoSizeChanged(mediaPlayer, 1920, 1080);
            }
            view.layout(0, 0, 1080, 1920);
            step(view, "surface");
            if (!sizeBeforeLayout) {
                sizeListener.onVideoSizeChanged(mediaPlayer, 1920, 1080);
            }

            float[] values = new float[9];
            view.getTransform(new Matrix()).getValues(values);
            assertEquals(1f, values[Matrix.MSCALE_X], 0.001f);
            // The 1920x1080 video fitted to a 1080-wide view is 607.5 px tall; against the 1920 px
            // view that is a y scale of 0.3164, which is 0.5625 squared, while x stays 1.
            assertEquals(0.5625f * 0.5625f, values[Matrix.MSCALE_Y], 0.001f);
            // Centering shifts the picture down by half the spare height: (1920 - 607.5) / 2 =
            // 656.25, written as 960 times one minus the y scale.
            assertEquals(960 * (1 - 0.5625f * 0.5625f), values[Matrix.MTRANS_Y], 0.5f);
        }
    }
}
