/*
 * A TextureView that plays one video URL through a MediaPlayer, scales it to fit the view at its
 * own aspect ratio, and reports playback progress. Playback starts only after three things happen,
 * in any order: play() is called, async preparation finishes, and the surface becomes available.
 * Whichever of play, onPrepared or onSurfaceTextureAvailable comes last starts the video. A State
 * field tracks play, pause, stop and end, so repeated calls are ignored and later ones resume or
 * restart. A Handler polls the position every 100 ms to report whole watched seconds.
 */
package com.ixtevel.sdk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.ixtevel.sdk.utils.Logger;

import java.io.IOException;

public class CenteredVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = CenteredVideoView.class.getName();

    /**
     * While this is true, log() writes to logcat regardless of the SDK debug mode that Logger
     * checks.
     */
    public static final boolean LOG_ON = true;
    /**
     * Set by the player's size-changed callback; zero until the first callback arrives.
     */
    private float videoWidth, videoHeight;
    private MediaPlayer mediaPlayer;
    /**
     * Made from the view's texture, and released with it.
     */
    private Surface surface;

    private boolean isVideoPrepared;
    /**
     * Remembers a play request made before preparation or the surface was ready, so it can be
     * honored later.
     */
    private boolean isPlayCalled;
    private boolean isDataSourceSet;
    private boolean isViewAvailable;

    private State state;

    public enum State {
        UNINITIALIZED,
        PLAY,
        STOP,
        PAUSE,
        END
    }

    private MediaPlayerListener listener;

    public interface MediaPlayerListener {
        void onVideoPrepared();
        void onVideoEnd();
    }

    public CenteredVideoView(Context context) {
        super(context);
        initView();
    }

    public CenteredVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CenteredVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Created during construction, so polls run on the constructing thread's looper.
     */
    private Handler ticksHandler = new Handler();
    /**
     * Starts at -1 so the first poll, at position 0, is still reported as tick(0).
     */
    private int alreadyWatchedSeconds = -1;
    private OnTickListener onTickListener = null;

    public interface OnTickListener {
        void tick(int seconds);
    }

    public CenteredVideoView setOnTickListener(OnTickListener onTickListener) {
        this.onTickListener = onTickListener;
        return this;
    }

    public int getWatchedSeconds() {
        return alreadyWatchedSeconds;
    }

    public void disableTickUpdates() {
        // Cancels pending polls. Ticks resume only after a new preparation finishes.
        ticksHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        initPlayer();
        setSurfaceTextureListener(this);
    }

    private void initPlayer() {
        // A reused player is reset to idle so a new data source can be set. The flags, the polls
        // and the watched seconds are cleared so nothing of the previous video carries over.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        else
            mediaPlayer.reset();

        isVideoPrepared = false;
        isPlayCalled = false;
        state = State.UNINITIALIZED;
        disableTickUpdates();
        alreadyWatchedSeconds = -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached again after a detach, the view gets a new player and waits for setDataSource
        if (mediaPlayer == null)
            initPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view plays nothing: its polls stop and its player is released.
        disableTickUpdates();
        mediaPlayer.release();
        mediaPlayer = null;
        isDataSourceSet = false;
    }

    public State getState() {
        return state;
    }

    public void setDataSource(String url) {

        Logger.logDebug("Preparing to play " + url);

        initPlayer();

        try {
            mediaPlayer.setDataSource(url);
            isDataSourceSet = true;

            // Preparation starts at once, even before a surface exists; playback itself waits for
            // onSurfaceTextureAvailable.
            prepare();

        } catch (IOException e) {
            log(e.getMessage());
        }

    }

    private void prepare() {
        try {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    updateTextureViewSize();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = State.END;
                    log("Video has ended.");

                    if (listener != null)
                        listener.onVideoEnd();

                    // Stops the progress polling once playback completes.
                    ticksHandler.removeCallbacksAndMessages(null);
                }
            });

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isVideoPrepared = true;

                    Logger.logDebug("Video is prepared");

                    // Starts playback here only if play() was already requested and the surface
                    // exists. Otherwise, whichever of those happens later starts it.
                    if (isPlayCalled && isViewAvailable) {
                        Logger.logDebug("Start playing video");
                        play();
                    }

                    if (listener != null)
                        listener.onVideoPrepared();

                    ticksHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Whole seconds, truncated. A position of 2350 ms gives 2, and tick(2)
                            // fires only once however many polls see it.
                            int secondsCompleted = mediaPlayer.getCurrentPosition() / 1000;

                            if (alreadyWatchedSeconds < secondsCompleted) {
                                alreadyWatchedSeconds = secondsCompleted;

                                if (onTickListener != null) {
                                    onTickListener.tick(alreadyWatchedSeconds);
                                }
                            }

                            // Re-posts itself every 100 ms until completion or disableTickUpdates
                            // removes it.
                            ticksHandler.postDelayed(this, 100);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.getMessage());
        }
    }

    public void play() {
        if (!isDataSourceSet) {
            log("play() was called but data source was not set.");
            return;
        }

        // Set before the readiness checks, so a deferred request survives the early returns below.
        isPlayCalled = true;

        if (!isVideoPrepared) {
            log("play() was called but video is not prepared yet, waiting.");
            return;
        }

        if (!isViewAvailable) {
            log("play() was called but view is not available yet, waiting.");
            return;
        }

        if (state == State.PLAY) {
            log("play() was called but video is already playing.");
            return;
        }

        // A paused player resumes from its position. An ended or stopped one is rewound to the
        // start first. From UNINITIALIZED, playback simply starts.
        if (state == State.PAUSE) {
            log("play() was called, resuming.");
            state = State.PLAY;
            mediaPlayer.start();
        } else if (state == State.END || state == State.STOP) {
            log("play() was called but video already ended, starting over.");
            state = State.PLAY;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else {
            state = State.PLAY;
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (state == State.PAUSE) {
            log("pause() was called but video already paused.");
            return;
        } else if (state == State.STOP) {
            log("pause() was called but video already stopped.");
            return;
        } else if (state == State.END) {
            log("pause() was called but video already ended.");
            return;
        }
        // From UNINITIALIZED or PLAY the state becomes PAUSE even if nothing is playing, and a
        // later play() then takes the resume branch.
        state = State.PAUSE;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (state == State.STOP) {
            log("stop() was called but video already stopped.");
            return;
        } else if (state == State.END) {
            log("stop() was called but video already ended.");
            return;
        }
        // The rewind happens only if the player was playing. A paused player keeps its position
        // until play() seeks back to 0.
        state = State.STOP;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    static void log(String message) {
        if (LOG_ON) {
            Log.d(TAG, message);
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * TextureView stretches the frame to fill the view, so preScale first undoes that stretch back
     * to the video's own size. postScale then scales it uniformly by the smaller fit ratio, both
     * around the view centre. Example: a 1080x1920 view and a 1920x1080 video give an x factor of
     * 1.778*0.5625 = 1 and a y factor of 0.5625*0.5625 = 0.316. The frame then shows 1080 wide by
     * 607.5 high, centred vertically.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Before layout, or before the player knows the video's size, there is nothing to fit;
        // onSurfaceTextureAvailable fits it once the view has its size.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0)
            return;

        float scaleX = videoWidth / viewWidth;
        float scaleY = videoHeight / viewHeight;

        Matrix matrix = new Matrix();

        int px = (int) (viewWidth / 2.f);
        int py = (int) (viewHeight / 2.f);
        matrix.preScale(scaleX, scaleY, px, py);

        float minScale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        matrix.postScale(minScale, minScale, px, py);

        setTransform(matrix);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Attaching the surface makes the view available. If play() was requested and preparation
        // has already finished, playback starts now.
        mediaPlayer.setSurface(surface);

        isViewAvailable = true;
        updateTextureViewSize();

        if (isDataSourceSet && isPlayCalled && isVideoPrepared) {
            log("View is available and play() was called.");
            play();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // TextureView releases the texture once this returns true; the Surface made from it is
        // released here.
        surface.release();
        isViewAvailable = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
