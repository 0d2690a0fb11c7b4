/*
 * Wraps a single ExoPlayer so callers on any thread can drive playback and read metrics for one
 * media source. Most player calls are posted to the main looper through runOnUiThread, so they
 * return before the player acts; IsCurrentWindowDynamic and IsCurrentPositionAtLiveEdge instead
 * block until the posted task returns a value. The constructor creates a bandwidth meter whose
 * samples feed the average and minimum bitrate, and the time spent at the lowest and highest
 * adaptive video bitrates. Position and duration are cached in synchronized fields, and
 * ClearCollectedMetrics resets the counters between measurements.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class ExoPlayerProxy
{
	private static final String LOG_TAG = "SymphonyJavaExoProxy";
    private static final String WIDEVINE_DRM_SCHEME =  "widevine";
    /**
     * A plain source string with this prefix is treated as a DASH manifest and loaded through a
     * DASH media source instead of a plain media item.
     */
    private static final String PREFIX_YOUTUBE_DASH = "https://manifest.googlevideo.com/api/manifest/dash";

    private final Activity mActivity;
    /**
     * Null when construction was interrupted or threw; IsValid reports this and every public
     * control method checks it first.
     */
    private ExoPlayer mExoPlayer;
    private final boolean mCanPrintDebugInfo;
    /**
     * Created, started and replaced only inside SetMediaItemAndPrepare, and stopped in Stop.
     */
    private DebugPlaybackInfo mDebugPlaybackInfo = null;
    private TextView mDebugPlaybackInfoTextView = null;
    //Flag for debug playback info - trick need create first, then just add to layout, but do not set to invisible or anything like that
    private boolean mIsNeedShowDebugPlaybackInfo = false;

    /**
     * Set on the caller's thread in SetMediaItemAndPrepare and read later inside posted tasks,
     * both there and in Play.
     */
    private boolean mIsYoutubeStream = false;

    /**
     * Cached playback position in milliseconds, written from main-thread tasks and read by callers
     * through the synchronized accessors.
     */
    private int mCurrentPosition = 0;
    /**
     * Stays -1 until SetDurationThreadUnsafe has stored the player's duration.
     */
    private int mDuration = -1;

    /**
     * Raised once per adaptive video group on each tracks change, so it counts track-change events
     * rather than measured bitrate changes.
     */
    private int mQualityAutoSwitch = 0;

    //Preview metrics:
    private long mAverageBitrateSum = -1;
    /**
     * Divides mAverageBitrateSum in GetAverageBitrate; a zero count makes that method return -1.
     */
    private long mAverageBitrateCalculateCount = 0;
    /**
     * Long.MAX_VALUE means no sample has been seen yet; GetMinimumBitrate reports that as -1.
     */
    private long mMinimumBitrate = Long.MAX_VALUE;

    /**
     * Accumulated milliseconds at the lowest format bitrate; the start time marks when the current
     * stretch began and the flag holds the state from the previous sample.
     */
    private long mMinimumQualityTime = 0;
    private long mMinimumQualityStartTime = 0;
    private boolean mInMinimumQuality = false;

    /**
     * Same scheme as the minimum-quality fields, for the highest format bitrate.
     */
    private long mMaximumQualityTime = 0;
    private long mMaximumQualityStartTime = 0;
    private boolean mInMaximumQuality = false;

    /**
     * Counts onPlayerError callbacks and is reset only by ClearCollectedMetrics.
     */
    private int mPlayingErrorCount;

    //Lowest and highest bitrate among the adaptive track formats
    private int mMaxBitrateInFormats = 0;
    /**
     * Starts at Integer.MAX_VALUE and mMaxBitrateInFormats at 0, so the first format seen sets
     * both; they are never reset, not even by ClearCollectedMetrics.
     */
    private int mMinBitrateInFormats = Integer.MAX_VALUE;

    //Thread:
    Handler mHandler = null;

    /**
     * Builds the player and its listeners; on any failure the proxy is left with a null player and
     * IsValid returns false.
     */
    public ExoPlayerProxy(final Activity activity, AnalyticsListener analyticsListener, boolean canPrintDebugInfo)
    {
    	mActivity = activity;

        mCanPrintDebugInfo = canPrintDebugInfo;

        //Clean-up
        mPlayingErrorCount = 0;

        // The handler must exist before it is handed to the bandwidth meter, so the constructor
        // waits here for the main-thread task that creates it.
        final CountDownLatch doneSignal = new CountDownLatch(1);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Created inside a task posted to the main looper, so it is bound to the main
                // thread and bandwidth callbacks arrive there.
                mHandler = new Handler();

                doneSignal.countDown();
            }
        });

        try
        {
            // Blocks the constructing thread until the posted task counts the latch down.
            doneSignal.await();
        }
        catch (InterruptedException e)
        {
            // Without a handler the meter cannot be registered, so the proxy is left invalid.
            mExoPlayer = null;
            return;
        }

        try
        {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(activity.getApplicationContext()).build();
            // Each sample updates the bitrate statistics, then works out whether the rendered
            // video size matches the lowest or highest bitrate format and times how long each
            // state lasts.
            bandwidthMeter.addEventListener(mHandler, new BandwidthMeter.EventListener()
            {
                @Override
                public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate)
                {
                    // Guards the division below. For example, 250000 bytes over 2000 ms gives
                    // 2000000 bits in 2.0 s, which is 1000000 bit/s, and after integer division by
                    // 1024 that is 976 kbps.
                    if(elapsedMs <= 0)
                    {
                        return;
                    }

                    //Kilobits per second measured over this sample
                    long kilobitsPerSecond = (long)(bytes * 8 / (elapsedMs / 1000.0)) / 1024;

                    // The sum and count are read together on the caller's thread, so they change
                    // under the same lock.
                    synchronized(ExoPlayerProxy.this)
                    {
                        ++mAverageBitrateCalculateCount;
                        mAverageBitrateSum += kilobitsPerSecond;
                    }
                    // Tracks the smallest per-sample rate; this update sits outside the lock used
                    // for the sum and count.
                    if(mMinimumBitrate > kilobitsPerSecond)
                    {
                        mMinimumBitrate = kilobitsPerSecond;
                    }

                    //Detect current quality level:
                    boolean onMinimumQuality = false;
                    boolean onMaximumQuality = false;
                    boolean success = false;
                    // Read on the main thread, where the handler delivers this callback.
                    Tracks tracks = mExoPlayer.getCurrentTracks();
                    for(Tracks.Group group : tracks.getGroups())
                    {
                        // Like onTracksChanged, only adaptive video groups give the min and max
                        // bitrates and the current quality.
                        if((group.getType() != C.TRACK_TYPE_VIDEO) || (!group.isAdaptiveSupported()))
                        {
                            continue;
                        }

                        //Found min and max allowed quality
                        for (int trackIndex = 0; trackIndex < group.length; ++trackIndex)
                        {
                            Format format = group.getTrackFormat(trackIndex);
                            // Widens the extremes just as onTracksChanged does, so a sample taken
                            // before any tracks change still has bounds to compare against.
                            if(mMinBitrateInFormats > format.bitrate)
                            {
                                mMinBitrateInFormats = format.bitrate;
                            }
                            if(mMaxBitrateInFormats < format.bitrate)
                            {
                                mMaxBitrateInFormats = format.bitrate;
                            }
                        }

                        //Determine current quality
                        int width = mExoPlayer.getVideoSize().width;
                        // The current size is compared with each format's size to find which
                        // format is playing; a format is matched only on an exact width and
                        // height.
                        int height = mExoPlayer.getVideoSize().height;
                        // This is set as soon as any adaptive video group exists. Without one, the
                        // sample changes nothing in the quality timing.
                        success = true;
                        for (int trackIndex = 0; trackIndex < group.length; ++trackIndex)
                        {
                            // When more than one format has the same size, the last one in the
                            // group decides the two flags.
                            Format format = group.getMediaTrackGroup().getFormat(trackIndex);
                            if((height == format.height) && (width == format.width))
                            {
                                onMinimumQuality = (format.bitrate == mMinBitrateInFormats);
                                onMaximumQuality = (format.bitrate == mMaxBitrateInFormats);
                            }
                        }
                    }

                    // No adaptive video group means there is no quality to track, so the timing
                    // state is left as it was.
                    if(!success)
                    {
                        return;
                    }

                    // Opens a stretch when entering a state. Because of the else, a sample that is
                    // both lowest and highest, as with a single-bitrate group, starts only the
                    // minimum timer.
                    if(onMinimumQuality && !mInMinimumQuality)
                    {
                        mMinimumQualityStartTime = System.currentTimeMillis();
                    } else if(onMaximumQuality && !mInMaximumQuality)
                    {
                        mMaximumQualityStartTime = System.currentTimeMillis();
                    }

                    // Closes a stretch when leaving a state. For example, a start time of 10000 ms
                    // and a leaving sample at 14500 ms adds 4500 ms.
                    if(mInMinimumQuality && !onMinimumQuality)
                    {
                        mMinimumQualityTime += (System.currentTimeMillis() - mMinimumQualityStartTime);
                    } else if(mInMaximumQuality && !onMaximumQuality)
                    {
                        mMaximumQualityTime += (System.currentTimeMillis() - mMaximumQualityStartTime);
                    }

                    // Holds this sample's state so the next sample can detect entering and
                    // leaving.
                    mInMinimumQuality = onMinimumQuality;
                    mInMaximumQuality = onMaximumQuality;
                }
            });

            // The meter built above is handed to the player, so its samples come from this
            // player's loading.
            mExoPlayer = new ExoPlayer.Builder(activity).setBandwidthMeter(bandwidthMeter).build();
            mExoPlayer.addAnalyticsListener(analyticsListener);

            // Player callbacks update only the error counter, the track-change counter and the
            // bitrate extremes.
            mExoPlayer.addListener(new Player.Listener()
            {
                @Override
                public void onPlayerError(PlaybackException error)
                {
                    //Count any unhandled player error
                    mPlayingErrorCount++;
                }

                @Override
                public void onTracksChanged(Tracks tracks)
                {
                    for(Tracks.Group group : tracks.getGroups())
                    {
                        if((group.getType() != C.TRACK_TYPE_VIDEO) || (!group.isAdaptiveSupported()))
                        {
                            continue;
                        }

                        // Increments before the bitrate scan, once per matching group in this
                        // callback.
                        mQualityAutoSwitch++;

                        //Found min and max allowed quality
                        for (int trackIndex = 0; trackIndex < group.length; ++trackIndex)
                        {
                            Format format = group.getTrackFormat(trackIndex);
                            if(mMinBitrateInFormats > format.bitrate)
                            {
                                mMinBitrateInFormats = format.bitrate;
                            }
                            if(mMaxBitrateInFormats < format.bitrate)
                            {
                                mMaxBitrateInFormats = format.bitrate;
                            }
                        }
                    }
                }
            });
        }
    	catch(Exception exception)
    	{
            // Stack traces are printed only when debug output was requested; in both cases the
            // player is cleared.
            if(mCanPrintDebugInfo)
            {
                exception.printStackTrace();
            }
            mExoPlayer = null;
    	}
    }

    public String GetVersion()
    {
    	// Fixed version string of this wrapper.
    	return "1.1.0";
    }

    public int GetQualitySwitchCount()
    {
        return mQualityAutoSwitch;
    }

    public long GetMinimumQualityTime()
    {
        return mMinimumQualityTime;
    }

    public long GetMaximumQualityTime()
    {
        return mMaximumQualityTime;
    }

    /**
     * Values above 1000000 kbps, including the untouched Long.MAX_VALUE, are reported as -1; for
     * example, a minimum of 976 is returned as is.
     */
    public long GetMinimumBitrate()
    {
        return (mMinimumBitrate > 1000000) ? -1 : mMinimumBitrate;
    }

    /**
     * Synchronized on the same monitor as the sample block, so the sum and count are read as a
     * pair. For example, samples of 900 and 1100 kbps added to the starting -1 give 1999 / 2 =
     * 999.
     */
    public synchronized long GetAverageBitrate()
    {
        if(mAverageBitrateCalculateCount <= 0)
        {
            return -1;
        }

        return mAverageBitrateSum / mAverageBitrateCalculateCount;
    }

    public int GetPlayingErrorCount()
    {
        return mPlayingErrorCount;
    }

    /**
     * Synchronized with the sample block's sum and count update; the format bitrate extremes are
     * kept.
     */
    public synchronized void ClearCollectedMetrics()
    {
        mAverageBitrateSum = -1;
        mAverageBitrateCalculateCount = 0;
        mMinimumBitrate = Long.MAX_VALUE;
        mMinimumQualityTime = 0;
        mMinimumQualityStartTime = 0;
        mInMinimumQuality = false;
        mMaximumQualityTime = 0;
        mMaximumQualityStartTime = 0;
        mInMaximumQuality = false;
        mPlayingErrorCount = 0;
        mQualityAutoSwitch = 0;
    }

    /**
     * Adds the still-open stretch up to now without resetting the start time or the flags. Only
     * one state is added, minimum first.
     */
    public void CheckQualityAndUpdateTime()
    {
        //For final metrics we just need update any quality and min/max values:
        if(mInMinimumQuality)
        {
            mMinimumQualityTime += (System.currentTimeMillis() - mMinimumQualityStartTime);
        } else if(mInMaximumQuality)
        {
            mMaximumQualityTime += (System.currentTimeMillis() - mMaximumQualityStartTime);
        }
    }

    /**
     * Public control methods return early when this is false.
     */
    public boolean IsValid()
    {
        return mExoPlayer != null;
    }

    /**
     * Attaches the view on the main thread; any exception is swallowed and printed only when debug
     * output is enabled.
     */
    public void SetVideoSurfaceView(final SurfaceView surfaceView)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mExoPlayer.setVideoSurfaceView(surfaceView);
                }
                catch(Exception exception)
                {
                    if(mCanPrintDebugInfo)
                    {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same as SetVideoSurfaceView, but with a raw Surface.
     */
    public void SetVideoSurface(final Surface surface)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
            try
            {
                mExoPlayer.setVideoSurface(surface);
            }
            catch (Exception exception)
            {
                if (mCanPrintDebugInfo)
                {
                    exception.printStackTrace();
                }
            }
            }
        });
    }

    /**
     * Posts a refresh of the cached position and returns at once, so the value returned is the one
     * stored by an earlier refresh, seek or play, or 0 before any.
     */
    public int GetCurrentPosition()
    {
        if(!IsValid())
        {
            return 0;
        }

        // The posted task uses this captured reference rather than reading the field when it runs.
        final ExoPlayer currentPlayer = mExoPlayer;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    setCurrentPosition((int)currentPlayer.getCurrentPosition());
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
        // Usually read before the task above has run.
        return getCurrentPosition();
    }

	/**
	 * Returns the cached duration, -1 until SetDurationThreadUnsafe has run.
	 */
	public int GetDuration()
	{
        return getDuration();
	}

    /**
     * Posts prepare on the main thread; the caller is not told whether it succeeded.
     */
    public void Prepare()
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mExoPlayer.prepare();
                }
                catch(Exception exception)
                {
                    if(mCanPrintDebugInfo)
                    {
                        exception.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Accepts either a JSON object with "src" and "license_server" for Widevine playback, or a
     * plain URI. Returns false when the player is invalid or Widevine is unsupported for JSON
     * input; otherwise returns true after posting the setup, whose own failures are only printed.
     */
    public boolean SetMediaItemAndPrepare(String source)
    {
        if(!IsValid())
        {
            return false;
        }

        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // Only a YouTube manifest sets this again below; any other source plays as a plain item.
        mIsYoutubeStream = false;

        try
        {
            // Any parse failure, such as a plain URL, falls through to the catch below and treats
            // the whole string as a URI.
            JSONObject jsonObject = new JSONObject(source);
            String src = jsonObject.optString("src");
            String licenseServerString = jsonObject.optString("license_server");

            // A JSON source without device Widevine support is rejected before anything is posted.
            if(MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME)))
            {
                mediaItemBuilder.setUri(Uri.parse(src));
                mediaItemBuilder.setDrmLicenseUri(Uri.parse(licenseServerString));
                mediaItemBuilder.setDrmUuid(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
            } else
            {
                return false;
            }
        }
        catch(Exception notJsonException)
        {
            // The whole string is the URI; only the YouTube prefix adds a MIME type and the DASH
            // path.
            mediaItemBuilder.setUri(Uri.parse(source));

            //Treat YouTube manifest URLs as DASH
            if(source.startsWith(PREFIX_YOUTUBE_DASH))
            {
                mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
                mIsYoutubeStream = true;
            }

        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    // The flag must be set before this call for the overlay to appear, because it
                    // is checked only when a new source is loaded.
                    if(mIsNeedShowDebugPlaybackInfo)
                    {
                        // The overlay of an earlier source is stopped and removed before its
                        // references are replaced.
                        if(mDebugPlaybackInfo != null)
                        {
                            mDebugPlaybackInfo.stop();
                            ((ViewGroup)mDebugPlaybackInfoTextView.getParent()).removeView(mDebugPlaybackInfoTextView);
                        }
                        //Done by trick - create on main thread, then add, and latest set created instance debug info with exo-player, then start-stop it
                        mDebugPlaybackInfoTextView = new TextView(mActivity);
                        mDebugPlaybackInfoTextView.setTextColor(Color.GREEN);
                        ViewGroup.LayoutParams debugViewLayoutParams =
                            new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Added as an extra content view over the activity layout, and removed
                        // again on the next source or in Stop.
                        mActivity.addContentView(mDebugPlaybackInfoTextView, debugViewLayoutParams);

                        mDebugPlaybackInfo = new DebugPlaybackInfo(mExoPlayer, mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfo.start();
                    }

                    // YouTube manifests go through a DASH source with a custom manifest parser;
                    // everything else is set as a plain media item.
                    if(mIsYoutubeStream)
                    {
                        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                        DashMediaSource.Factory dashMediaSourceFactory = (new DashMediaSource.Factory(dataSourceFactory)).setManifestParser(new LiveDashManifestParser());
                        MediaSource mediaSource = dashMediaSourceFactory.createMediaSource(mediaItemBuilder.build());
                        mExoPlayer.setMediaSource(mediaSource);
                    } else
                    {
                        mExoPlayer.setMediaItem(mediaItemBuilder.build());
                    }

            		// Prepares right after the source is set, so callers need no separate Prepare.
            		mExoPlayer.prepare();
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });

        // Returned before the posted setup has run.
        return true;
    }

    /**
     * Seeks on the main thread and caches the requested position only if the seek did not throw.
     */
    public void SeekTo(final int newPositionInMs)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    mExoPlayer.seekTo(newPositionInMs);
                    setCurrentPosition(newPositionInMs);
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * Jumps to the default position of a dynamic window; for a static window it does nothing.
     */
    public void SeekToLiveEdge()
    {
        // IsCurrentWindowDynamic checks validity itself and blocks on the main thread for its
        // answer.
        if(!IsCurrentWindowDynamic())
        {
            return;
        }

        if(!IsValid())
        {
            return;
        }

        runOnUiThread(() -> {
            try
            {
                // For a dynamic window the default position is the point the player treats as
                // live; the cache is then refreshed from the player.
                mExoPlayer.seekToDefaultPosition();
                setCurrentPosition((int) mExoPlayer.getCurrentPosition());
            }
            catch(Exception exception)
            {
                if(mCanPrintDebugInfo)
                {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Seeks and then sets play-when-ready, all in one posted task.
     */
    public void Play(final int playbackPositionInMs)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    // Position 0 on a YouTube stream means starting at the default position rather
                    // than at the first millisecond.
                    if(playbackPositionInMs == 0 && mIsYoutubeStream)
                    {
                        mExoPlayer.seekToDefaultPosition();
                        setCurrentPosition((int) mExoPlayer.getCurrentPosition());
                    } else
                    {
                        setCurrentPosition(playbackPositionInMs);
                        mExoPlayer.seekTo(playbackPositionInMs);
                    }

                    // Playback starts once the player is ready, after the seek above.
                    mExoPlayer.setPlayWhenReady(true);
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * Clears play-when-ready only when it is set.
     */
    public void Pause()
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    if (mExoPlayer.getPlayWhenReady())
                    {
                        mExoPlayer.setPlayWhenReady(false);
                    }
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * Sets play-when-ready only when it is cleared.
     */
    public void Unpause()
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!mExoPlayer.getPlayWhenReady())
                    {
                        mExoPlayer.setPlayWhenReady(true);
                    }
                }
                catch(Exception exception)
                {
                    if(mCanPrintDebugInfo)
                    {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Tears the player down on the main thread: it removes the given listener, stops, detaches the
     * surface and releases, then runs the completion callback and removes the debug overlay.
     */
    public void Stop(final Runnable completionRunnable, final AnalyticsListener analyticsListener)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    mExoPlayer.removeAnalyticsListener(analyticsListener);
            		mExoPlayer.stop();
            		mExoPlayer.clearVideoSurface();
            		mExoPlayer.release();
                    // Runs after release but before overlay cleanup; if anything earlier throws,
                    // the callback is not run.
                    completionRunnable.run();

                    if (mDebugPlaybackInfo != null)
                    {
                        mDebugPlaybackInfo.stop();
                        mDebugPlaybackInfo = null;
                    }

                    if(mDebugPlaybackInfoTextView != null)
                    {
                        ViewGroup textParent = (ViewGroup)mDebugPlaybackInfoTextView.getParent();
                        textParent.removeView(mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfoTextView = null;
                    }
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * True repeats the whole playlist; false turns repeating off.
     */
    public void SetIsLooped(final boolean isLooped)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    if(isLooped)
                    {
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    }
            		else
                    {
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * The value is passed to the player unchanged.
     */
    public void SetVolume(final float volume)
    {
        if(!IsValid())
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
                    mExoPlayer.setVolume(volume);
            	}
            	catch(Exception exception)
            	{
            		if(mCanPrintDebugInfo)
            		{
            			exception.printStackTrace();
            		}
            	}
            }
        });
    }

    /**
     * Read only when the next source is loaded in SetMediaItemAndPrepare.
     */
    public void SetIsNeedShowDebugPlaybackInfo(boolean value)
    {
        mIsNeedShowDebugPlaybackInfo = value;
    }

	/**
	 * Always queues the task, even from the main thread, so it runs after the current main-thread
	 * work.
	 */
	private void runOnUiThread(Runnable action)
	{
		new Handler(Looper.getMainLooper()).post(action);
	}

	/**
	 * The four accessors synchronize on the proxy so values written by main-thread tasks are
	 * visible to caller threads.
	 */
	private synchronized void setCurrentPosition(int value)
	{
		mCurrentPosition = value;
	}

	private synchronized int getCurrentPosition()
	{
		return mCurrentPosition;
	}

	private	synchronized void setDuration(int value)
	{
		mDuration = value;
	}

	private	synchronized int getDuration()
	{
		return mDuration;
	}

	/**
	 * Unlike the other controls, this reads the player on the calling thread instead of posting.
	 */
	public void SetDurationThreadUnsafe()
    {
        if(!IsValid())
        {
            return;
        }

        setDuration((int)mExoPlayer.getDuration());
    }

    /**
     * True when the position is no more than 10 seconds before the window's default position;
     * false for static windows, an invalid player or any failure.
     */
    public boolean IsCurrentPositionAtLiveEdge()
    {
        if(!IsCurrentWindowDynamic())
        {
            return false;
        }

        if(!IsValid())
        {
            return false;
        }

        // Runs on the main thread, where the player is read, and the caller waits for its result
        // below.
        FutureTask<Boolean> futureTask = new FutureTask<>(() ->
        {
            Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
            int currentWindowIndex = mExoPlayer.getCurrentWindowIndex();
            Timeline.Window currentWindow = new Timeline.Window();

            currentTimeline.getWindow(currentWindowIndex, currentWindow);

            // For example, a default position of 60000 ms gives a threshold of 50000 ms, so a
            // position of 52000 ms counts as at the live edge.
            long adjustmentInMillis = TimeUnit.SECONDS.toMillis(10);
            return mExoPlayer.getCurrentPosition() >= (currentWindow.getDefaultPositionMs() - adjustmentInMillis);
        });

        runOnUiThread(futureTask);
        try
        {
            // Blocks until the main thread has run the task; an exception or interruption gives
            // false.
            return futureTask.get().booleanValue();
        }
        catch(Exception exception)
        {
            if(mCanPrintDebugInfo)
            {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Asks the player on the main thread and blocks for the answer; an invalid player or any
     * failure gives false.
     */
    public boolean IsCurrentWindowDynamic()
    {
        if(!IsValid())
        {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<>(() -> mExoPlayer.isCurrentWindowDynamic());

        runOnUiThread(futureTask);
        try
        {
            return futureTask.get().booleanValue();
        }
        catch(Exception exception)
        {
            if(mCanPrintDebugInfo)
            {
                exception.printStackTrace();
            }
        }

        return false;
    }
}
