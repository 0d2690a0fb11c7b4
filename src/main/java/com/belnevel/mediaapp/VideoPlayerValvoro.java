/*
 * Drives one live-stream player fragment from a video SDK on behalf of native code. StartPlay
 * builds and attaches the fragment, the SDK then calls onInitValvoroTVPlayer with a control
 * object, and onStateChanged turns SDK states into a PlayerState whose ordinal is sent to native
 * code. StopPlayer either asks the SDK to stop and finishes cleanup when STOPPED arrives, or tears
 * the fragment down at once. Audio focus is requested on init and abandoned on stop, the host
 * activity's views are moved off-screen and back on the main thread, and toolbar visibility is
 * tracked through a delayed flag.
 */
package com.belnevel.mediaapp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.mobileup.channelone.tv1player.ValvoroSDK;
import ru.mobileup.channelone.tv1player.player.DialogButtonListener;
import ru.mobileup.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.mobileup.channelone.tv1player.player.VideoPlayer;
import ru.mobileup.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.mobileup.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.mobileup.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.mobileup.channelone.tv1player.player.model.OrbitInfo;
import ru.mobileup.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

import tv.sybedor.smotreshka.R;

/**
 * Hosts the Valvoro SDK player fragment in MainActivity. It moves the app's own views off-screen
 * while playing and reports state changes to native code through mCppPointer.
 */
class VideoPlayerValvoro
        implements ValvoroTVPlayerListener,
    VideoPlayer.OnStateChangedListener,
    DialogButtonListener,
    ValvoroPlayerToolbarListener {

    /**
     * Native code receives the ordinal, ERROR 0 through PAUSED 5, so reordering or inserting
     * entries changes the numbers it sees.
     */
    private enum PlayerState {
        ERROR,
        WILL_START,
        DID_START,
        WILL_STOP,
        DID_STOP,
        PAUSED
    }
    private enum ViewVisibility {
        VISIBLE,
        INVISIBLE
    }
    private static final String LOG_TAG = "maValvoroPlayer";
    /**
     * One thread for every player's delayed toolbar changes, run in the order they were asked for.
     */
    private static final ScheduledExecutorService TOOLBAR_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set at construction. On a TV device the SDK is told it is a TV player, and the close button
     * is hidden instead of wired to StopPlayer.
     */
    private boolean mIsTvDevice = false;
    /**
     * Written on the toolbar executor thread and read by IsToolBarShowed on the caller's thread,
     * hence volatile.
     */
    private volatile boolean mToolBarShowed = false;
    /**
     * Set only by StopPlayer when it asks the SDK to stop. onStateChanged reports STOPPED or NULL
     * to native code only while this is set, then clears it, so each requested stop is reported
     * once.
     */
    private boolean mCanCallStopCallback = false;
    /**
     * Y positions saved before the views are moved aside, and restored when they are made visible
     * again.
     */
    private float mVideoViewPosY = 0;
    private float mGlViewPosY = 0;
    /**
     * True while the main views are moved aside, so a second StartPlay keeps their saved places.
     */
    private boolean mMainViewsMoved = false;
    private ValvoroTvPlayerApi mValvoroTvPlayerApi;
    private PlayerState mPlayerState = PlayerState.DID_STOP;
    private ValvoroTVPlayerFragment mValvoroPlayerFragment;
    /**
     * Opaque handle passed back on every native call; it stays 0 until SetCppPointer runs.
     */
    private long mCppPointer = 0;
    private final MainActivity mMainActivity;

    public String getJsonMetrics() {
        return "";
    }

    void SetCppPointer(long cppPointer) {
        mCppPointer = cppPointer;
    }

    public VideoPlayerValvoro(MainActivity activity, boolean isTvDevice) {
        mMainActivity = activity;
        mIsTvDevice = isTvDevice;
    }

    /**
     * State becomes WILL_START at once, so IsStarted is true before any SDK callback arrives. Any
     * fragment already in valvoroLayout is replaced.
     */
    public void StartPlay(String remoteConfig, String vlight) {
        ValvoroSDK.init(mMainActivity.getApplication());
        setMainViewsVisibility(ViewVisibility.INVISIBLE);

        PlayerLiveFragmentBuilder playerLiveFragmentBuilder = new PlayerLiveFragmentBuilder();
        playerLiveFragmentBuilder.buildWithRemoteConfig(remoteConfig);
        playerLiveFragmentBuilder.setVlight(vlight);
        playerLiveFragmentBuilder.setCloseFragmentWhenExitPressed(false);
        playerLiveFragmentBuilder.addCustomControlsResource(R.layout.com_tangible_games_valvoro_player);
        if (mIsTvDevice) {
            playerLiveFragmentBuilder.setIsTvPlayer(true);
        }
        mValvoroPlayerFragment = playerLiveFragmentBuilder.getResult();
        mValvoroPlayerFragment.setValvoroTVPlayerListener(this);
        mValvoroPlayerFragment.setPlayerStateListener(this);
        mValvoroPlayerFragment.setDialogButtonListener(this);

        // commit() is asynchronous, so the fragment view is not ready here. The close button is
        // wired later in onInitValvoroTVPlayer.
        mMainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.valvoroLayout, mValvoroPlayerFragment).commit();
        mPlayerState = PlayerState.WILL_START;
    }

    /**
     * ERROR, WILL_STOP and DID_STOP count as not started, so after an error this returns false
     * even though the fragment may still be attached.
     */
    public boolean IsStarted() {
        return mPlayerState == PlayerState.WILL_START
                || mPlayerState == PlayerState.DID_START
                || mPlayerState == PlayerState.PAUSED;
    }

    /**
     * If the SDK reports a state other than STOPPED or NULL, stopping is asynchronous: the state
     * becomes WILL_STOP, and onStateChanged later removes the fragment and restores the views.
     * Otherwise, including before onInitValvoroTVPlayer has supplied the API, cleanup happens
     * right away. In both cases native code is told at once, before the SDK has actually stopped.
     */
    public void StopPlayer() {
        mMainActivity.AbandonAudioFocus();
        VideoPlayer.State state;
        if (mValvoroTvPlayerApi != null
                && (state = mValvoroTvPlayerApi.getState()) != VideoPlayer.State.STOPPED.INSTANCE
                && state != VideoPlayer.State.NULL.INSTANCE) {
            mPlayerState = PlayerState.WILL_STOP;
            mCanCallStopCallback = true;
            mValvoroTvPlayerApi.stop();
        } else {
            destroyPlayer();
            setMainViewsVisibility(ViewVisibility.VISIBLE);
        }
        OnNativeStopPlayer(mCppPointer);
    }

    public boolean IsToolBarShowed() {
        return mToolBarShowed;
    }
   // ValvoroTVPlayerListener

    @Override
    public void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode) {
        // Only the state changes here; native code learns of it at the next onStateChanged.
        mPlayerState = PlayerState.ERROR;
        Log.e(LOG_TAG, "onErrorValvoroTVPlayer: message = " + message +
                ", errorCode = " + errorCode);
    }

    @Override
    public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) {
        // The API object arrives here, so StopPlayer can only request an orderly stop after this
        // call. Each view lookup below is null-checked and skipped if missing.
        mValvoroTvPlayerApi = valvoroTvPlayerApi;
        View view = mValvoroPlayerFragment.getView();
        if(view != null)
        {
            View closeButtonView = view.findViewById(R.id.player_valvoro_close_button);
            if(closeButtonView != null)
            {
                if(mIsTvDevice) {
                    closeButtonView.setVisibility(View.INVISIBLE);
                } else {
                    closeButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StopPlayer();
                        }
                    });
                }
            }
        }
        if (mValvoroTvPlayerApi != null) {
            mValvoroTvPlayerApi.setToolbarListener(this);
        }
        // Pairs with AbandonAudioFocus in StopPlayer.
        mMainActivity.RequestAudioFocus();
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs later rather than
     * inline; a new Handler is made for each call.
     */
    private void runOnUiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void setMainViewsVisibility(ViewVisibility visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is read and updated inside the posted runnable, so consecutive
                    // calls see each other's effect in the order they were posted.
                    boolean wereMoved = mMainViewsMoved;
                    mMainViewsMoved = visibility == ViewVisibility.INVISIBLE;
                    View glView = mMainActivity.getGLView();
                    if (glView != null) {
                        if (visibility == ViewVisibility.VISIBLE) {
                            glView.setY(mGlViewPosY);
                        } else {
                            // The current Y is saved, unless the view is already moved aside, so
                            // VISIBLE can restore it. The view is moved off-screen rather than
                            // hidden: twice its larger side, e.g. 1920x1080 gives y=3840.
                            if (!wereMoved) {
                                mGlViewPosY = glView.getY();
                            }
                            glView.setY(Math.max(glView.getWidth(), glView.getHeight()) * 2);
                        }
                    }
                    View videoView = mMainActivity.getVideoView();
                    if (videoView != null) {
                        if (visibility == ViewVisibility.VISIBLE) {
                            videoView.setY(mVideoViewPosY);
                        } else {
                            if (!wereMoved) {
                                mVideoViewPosY = videoView.getY();
                            }
                            // Unlike the GL view, the video view is shifted by just its larger
                            // side, e.g. 1920x1080 gives y=1920.
                            videoView.setY(Math.max(videoView.getWidth(), videoView.getHeight()));
                        }
                    }
                    // The focus layout is hidden through visibility rather than moved. An
                    // exception anywhere in this runnable skips the remaining steps and is only
                    // printed.
                    LinearLayout defaultFocusLayout = (LinearLayout) mMainActivity.findViewById(R.id.defaultFocusLayout);
                    if (defaultFocusLayout != null) {
                        defaultFocusLayout.setVisibility(visibility == ViewVisibility.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStateChanged(VideoPlayer.State state, VideoPlayer.ContentType contentType) {
        Log.i(LOG_TAG, "state = " + state + ", contentType = " + contentType);
        // A STOPPED that follows StopPlayer's WILL_STOP removes the fragment and restores the
        // views. For example, StopPlayer sets WILL_STOP and the flag; when STOPPED arrives,
        // destroyPlayer sets DID_STOP, the flag is cleared and native code receives 4. An
        // unrequested STOPPED returns before native code is notified.
        if (state == VideoPlayer.State.STOPPED.INSTANCE) {
            if (mPlayerState == PlayerState.WILL_STOP) {
                destroyPlayer();
                setMainViewsVisibility(ViewVisibility.VISIBLE);
            }
            if (!mCanCallStopCallback) {
                return;
            }
            mPlayerState = PlayerState.DID_STOP;
            mCanCallStopCallback = false;
        } else if (state == VideoPlayer.State.NULL.INSTANCE) {
            if (!mCanCallStopCallback) {
                return;
            }
            mPlayerState = PlayerState.DID_STOP;
            mCanCallStopCallback = false;
        } else if (state == VideoPlayer.State.PAUSED.INSTANCE) {
            mPlayerState = PlayerState.PAUSED;
        } else if (state == VideoPlayer.State.PREPARED.INSTANCE || state == VideoPlayer.State.PREPARING.INSTANCE) {
            mPlayerState = PlayerState.WILL_START;
        } else if (state == VideoPlayer.State.STARTED.INSTANCE) {
            mPlayerState = PlayerState.DID_START;
        }
        OnNativePlayerStateChange(mCppPointer, mPlayerState.ordinal());
    }

    /**
     * Removes the fragment through an asynchronous commit and resets the state to DID_STOP. It
     * does not touch the view positions, which callers restore separately.
     */
    private void destroyPlayer() {
        if (mMainActivity == null) {
            return;
        }
        Fragment fragment = mMainActivity.getSupportFragmentManager().findFragmentById(R.id.valvoroLayout);
        // With no fragment in valvoroLayout this returns early, leaving mValvoroTvPlayerApi and
        // mPlayerState unchanged.
        if (fragment == null) {
            return;
        }
        mMainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        mValvoroTvPlayerApi = null;
        mPlayerState = PlayerState.DID_STOP;
    }

    @Override
    public void onMute(boolean isMute) {

    }

    @Override
    public void onOrbitChanged(OrbitInfo orbitInfo) {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height) {

    }

    @Override
    public void onTimelineChanged(long position) {

    }

    @Override
    public void onPlayClick() {

    }

    @Override
    public void onStopClick() {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void onQualityClick() {

    }

    @Override
    public void onPausedAdvertValvoroTVPlayer() {

    }

    @Override
    public void onAdvertValvoroTVPlayer(boolean isStarted) {

    }

    @Override
    public void onSubtitlesButtonClick() {

    }

    @Override
    public void onPositivePressed() {
        Log.i(LOG_TAG, "DialogButtonListener::onPositivePressed");
    }

    @Override
    public void onNegativePressed() {
        // The negative button stops the player only when the last recorded state is ERROR, as set
        // by onErrorValvoroTVPlayer; otherwise it only logs.
        if (mPlayerState == PlayerState.ERROR) {
            StopPlayer();
        }
        Log.i(LOG_TAG, "DialogButtonListener:onNegativePressed");
    }

    @Override
    public void onCancelPressed() {
        Log.i(LOG_TAG, "DialogButtonListener::onCancelPressed");
    }

    /**
     * IsToolBarShowed lags the toolbar by 100 ms. For example, show followed by hide 50 ms later
     * schedules true at 100 ms and false at 150 ms, so the flag ends false.
     */
    @Override
    public void show() {

        // Set the toolbar flag after a short delay.
        TOOLBAR_EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                mToolBarShowed = true;
            }
        }, 100, TimeUnit.MILLISECONDS);


    }

    @Override
    public void hide() {
        // Clear the toolbar flag after a short delay.
        TOOLBAR_EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                mToolBarShowed = false;
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Receives the cppPointer handle and a PlayerState ordinal. OnNativeStopPlayer below is called
     * at the end of every StopPlayer call, whichever stop path ran.
     */
    private native void OnNativePlayerStateChange(long cppPointer, int state);
    private native void OnNativeStopPlayer(long cppPointer);
}
