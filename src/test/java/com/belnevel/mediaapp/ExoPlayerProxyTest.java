/*
 * Exercises ExoPlayerProxy under Robolectric against a MockWebServer that serves a short WAV tone,
 * a throttled longer WAV and a live DASH manifest. Each proxy call runs on a fresh thread, as the
 * engine would, while the test thread keeps idling the main looper. An AnalyticsListener handed to
 * the proxy records play state, repeat mode, volume and source-timeline events as strings in a
 * synchronized list, which the tests poll and compare. The tests cover transport controls and the
 * debug overlay, a JSON source naming a license server, a YouTube manifest URL, live-edge
 * detection and the bitrate metrics.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerProxyTest
{
    /** 8 kHz mono 16-bit PCM: 16000 bytes a second. */
    private static byte[] wav(int seconds)
    {
        // At 16000 bytes a second, 2 seconds gives 32000 data bytes. The buffer adds the 44-byte
        // header in front of them.
        int dataLength = 16000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the standard little-endian RIFF/WAVE header. The RIFF size is the file length
        // minus 8 (36 + data). Then comes a 16-byte fmt chunk: PCM format 1, one channel, 8000 Hz,
        // 16000 bytes a second, block align 2 and 16 bits. The data chunk length follows it.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        // allocate gives a heap buffer, so array() returns the header plus the zero-filled
        // samples, which play as silence.
        return wav.array();
    }

    private static String liveManifest()
    {
        // A dynamic, live-profile DASH manifest with one audio adaptation set of two-second
        // segments numbered from 1. The direct UTCTiming value carries the current time truncated
        // to whole seconds, so the player's clock comes from the manifest itself.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" availabilityStartTime=\"2020-01-01T00:00:00Z\""
                + " minimumUpdatePeriod=\"PT30S\" timeShiftBufferDepth=\"PT60S\" suggestedPresentationDelay=\"PT20S\" minBufferTime=\"PT2S\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">"
                + "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\"/>"
                + "<Period id=\"0\" start=\"PT0S\"><AdaptationSet mimeType=\"audio/mp4\">"
                + "<SegmentTemplate timescale=\"1\" duration=\"2\" startNumber=\"1\" media=\"seg-$Number$.m4s\"/>"
                + "<Representation id=\"a\" codecs=\"mp4a.40.2\" bandwidth=\"64000\" audioSamplingRate=\"44100\"/>"
                + "</AdaptationSet></Period></MPD>";
    }

    private final MockWebServer mServer = new MockWebServer();
    /**
     * Listener callbacks add to it and the test thread reads it, so the list is wrapped as
     * synchronized.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Passed to the proxy's constructor and to Stop. Each override logs one event as a short
     * string that the assertions match exactly.
     */
    private final AnalyticsListener mListener = new AnalyticsListener()
    {
        @Override
        public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason)
        {
            mEvents.add("playWhenReady " + playWhenReady);
        }

        @Override
        public void onRepeatModeChanged(EventTime eventTime, int repeatMode)
        {
            mEvents.add("repeat " + repeatMode);
        }

        @Override
        public void onVolumeChanged(EventTime eventTime, float volume)
        {
            mEvents.add("volume " + volume);
        }

        @Override
        public void onTimelineChanged(EventTime eventTime, int reason)
        {
            // Only window 0 is inspected. Timelines whose first window has no known duration are
            // skipped, so "source timeline" appears only once the loaded source has reported a
            // window length.
            Timeline.Window window = eventTime.timeline.getWindow(0, new Timeline.Window());
            if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE && window.durationUs != C.TIME_UNSET)
            {
                mEvents.add("source timeline");
            }
        }
    };
    private MainActivity mMain;
    private ExoPlayerProxy mProxy;

    @Before
    public void start() throws Exception
    {
        // Routes by path. tone.wav is 2 seconds. long.wav is 10 seconds (160044 bytes) sent at
        // 32000 bytes per 100 ms, so its download lasts about half a second. live.mpd is the
        // manifest, and any other path gets 404.
        mServer.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                switch (request.getPath())
                {
                    case "/tone.wav":
                        return new MockResponse().setBody(new Buffer().write(wav(2)));
                    case "/long.wav":
                        return new MockResponse().setBody(new Buffer().write(wav(10))).throttleBody(32000, 100, TimeUnit.MILLISECONDS);
                    case "/live.mpd":
                        return new MockResponse().setBody(liveManifest());
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        mServer.start();
        // setupActivity drives MainActivity to resumed, so the proxy receives an activity whose
        // views are already inflated.
        mMain = Robolectric.setupActivity(MainActivity.class);
        // Constructed on a worker thread, like every other proxy call in these tests, with the
        // listener that records the events.
        mProxy = onEngineThread(() -> new ExoPlayerProxy(mMain, mListener, true));
        assertTrue(mProxy.IsValid());
    }

    @After
    public void stop() throws Exception
    {
        mServer.shutdown();
    }

    /** Runs the call as the engine would, off the main thread, while the main looper and the clock run. */
    private <T> T onEngineThread(Callable<T> call) throws Exception
    {
        // After waitFor sees the task done, get() returns at once; an exception thrown by the call
        // is rethrown wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        waitFor(task::isDone);
        return task.get();
    }

    private void onEngineThread(Runnable call) throws Exception
    {
        // Wraps the Runnable as a Callable that returns null, so both overloads share one
        // thread-and-wait path.
        onEngineThread(() ->
        {
            call.run();
            return null;
        });
    }

    private static void waitFor(BooleanSupplier condition) throws Exception
    {
        // Allows up to 10 seconds of wall time. Each round advances the main looper's clock by 10
        // ms, runs whatever became due, then sleeps 2 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Checked once more after the loop, so a condition met on the last round still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void settle()
    {
        // Runs only the tasks already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackControlsReachThePlayerAndStopRemovesTheOverlay() throws Exception
    {
        ViewGroup content = mMain.findViewById(android.R.id.content);
        int children = content.getChildCount();
        List<String> completed = new ArrayList<>();

        mProxy.SetIsNeedShowDebugPlaybackInfo(true);
        assertTrue(onEngineThread(() -> mProxy.SetMediaItemAndPrepare(mServer.url("/tone.wav").toString())));
        waitFor(() -> mEvents.contains("source timeline"));
        // The overlay is expected as exactly one extra child appended to the activity's content
        // view, holding non-empty text.
        assertEquals(children + 1, content.getChildCount());
        TextView overlay = (TextView) content.getChildAt(children);
        assertNotEquals("", overlay.getText().toString());

        // All six calls run in order on one worker thread. SeekTo adds no event, because the
        // listener does not record seeks.
        onEngineThread(() ->
        {
            mProxy.Play(0);
            mProxy.SeekTo(1500);
            mProxy.Pause();
            mProxy.Unpause();
            mProxy.SetIsLooped(true);
            mProxy.SetVolume(0.5f);
        });
        settle();
        // The sublist starts at the first "playWhenReady true", so events from preparation are
        // ignored. Pause and Unpause show as false then true, looping shows as REPEAT_MODE_ALL,
        // and the volume shows as 0.5.
        assertEquals(List.of("playWhenReady true", "playWhenReady false", "playWhenReady true", "repeat " + Player.REPEAT_MODE_ALL,
                "volume 0.5"), mEvents.subList(mEvents.indexOf("playWhenReady true"), mEvents.size()));
        assertEquals(1500, (int) onEngineThread(mProxy::GetCurrentPosition));
        // Duration stays -1 until SetDurationThreadUnsafe stores it; the 2-second tone then reads
        // 2000 ms.
        assertEquals(-1, mProxy.GetDuration());
        // Unlike the other methods, it reads the player on the calling thread: the main one.
        mProxy.SetDurationThreadUnsafe();
        assertEquals(2000, mProxy.GetDuration());

        // Stop takes a completion callback and the listener. After the looper is idled, the
        // callback has run exactly once, and the overlay has been removed from the content view
        // and detached.
        onEngineThread(() -> mProxy.Stop(() -> completed.add("done"), mListener));
        settle();
        assertEquals(List.of("done"), completed);
        assertEquals(children, content.getChildCount());
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void jsonSourceNeedsWidevine() throws Exception
    {
        // A JSON source with src and license_server keys; SetMediaItemAndPrepare reports it by
        // returning false.
        assertFalse(onEngineThread(() -> mProxy.SetMediaItemAndPrepare("{\"src\":\"" + mServer.url("/tone.wav")
                + "\",\"license_server\":\"" + mServer.url("/license") + "\"}")));
    }

    @Test
    public void aYoutubeManifestLeavesTheNextSourcePlain() throws Exception
    {
        onEngineThread(() ->
        {
            // A YouTube DASH manifest URL followed by an ordinary file on the same thread; the
            // second source must still load and produce a source timeline.
            mProxy.SetMediaItemAndPrepare("https://manifest.googlevideo.com/api/manifest/dash/id/1");
            mProxy.SetMediaItemAndPrepare(mServer.url("/tone.wav").toString());
        });
        waitFor(() -> mEvents.contains("source timeline"));
    }

    @Test
    public void liveEdgeOnlyForADynamicWindow() throws Exception
    {
        onEngineThread(() -> mProxy.SetMediaItemAndPrepare(mServer.url("/live.mpd").toString()));
        waitFor(() -> mEvents.contains("source timeline"));
        // The live manifest's type="dynamic" yields a dynamic current window.
        assertTrue(onEngineThread(mProxy::IsCurrentWindowDynamic));

        // SeekTo(0) moves to the start of the window, away from the live edge; SeekToLiveEdge then
        // brings the position back onto it.
        onEngineThread(() -> mProxy.SeekTo(0));
        settle();
        assertFalse(onEngineThread(mProxy::IsCurrentPositionAtLiveEdge));
        onEngineThread(mProxy::SeekToLiveEdge);
        settle();
        assertTrue(onEngineThread(mProxy::IsCurrentPositionAtLiveEdge));
    }

    @Test
    public void staticFileIsNoLiveWindow() throws Exception
    {
        onEngineThread(() -> mProxy.SetMediaItemAndPrepare(mServer.url("/tone.wav").toString()));
        waitFor(() -> mEvents.contains("source timeline"));
        // A plain file gives a static window, and such a window is never reported as at a live
        // edge.
        assertFalse(onEngineThread(mProxy::IsCurrentWindowDynamic));
        assertFalse(onEngineThread(mProxy::IsCurrentPositionAtLiveEdge));
    }

    @Test
    public void bandwidthSamplesGiveBitratesUntilCleared() throws Exception
    {
        // Before any download, both bitrate getters report -1.
        assertEquals(-1, mProxy.GetAverageBitrate());
        assertEquals(-1, mProxy.GetMinimumBitrate());

        onEngineThread(() -> mProxy.SetMediaItemAndPrepare(mServer.url("/long.wav").toString()));
        // Polls the getter directly from the test thread rather than through onEngineThread.
        waitFor(() -> mProxy.GetAverageBitrate() != -1);
        assertNotEquals(-1, mProxy.GetMinimumBitrate());

        // Clearing drops the collected samples, so both getters fall back to -1.
        mProxy.ClearCollectedMetrics();
        assertEquals(-1, mProxy.GetAverageBitrate());
        assertEquals(-1, mProxy.GetMinimumBitrate());
    }
}
