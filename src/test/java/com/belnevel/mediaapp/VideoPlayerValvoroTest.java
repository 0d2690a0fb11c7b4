/*
 * Tests VideoPlayerValvoro inside a MainActivity under Robolectric. start builds the player, gives
 * it native pointer 77 and calls StartPlay, which puts the player's fragment in valvoroLayout,
 * moves the render and video views off y 0, hides the default focus layout and requests audio
 * focus. NativeEngine.CALLS records the state changes and stop reports sent for pointer 77, and
 * mainViewsInPlace checks that stopping restores the views. Further tests cover a repeated start,
 * a TV device, an empty config and toolbar toggling on tap.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belnevel.engine.NativeEngine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

import tv.sybedor.smotreshka.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerValvoroTest
{
    private MainActivity mMain;
    private ShadowAudioManager mAudio;

    @Before
    public void startMain()
    {
        // CALLS is static and shared, so it is emptied before each test.
        NativeEngine.CALLS.clear();
        mMain = Robolectric.setupActivity(MainActivity.class);
        mAudio = shadowOf((AudioManager) mMain.getSystemService(Context.AUDIO_SERVICE));
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoPlayerValvoro start(boolean isTvDevice, String config)
    {
        VideoPlayerValvoro player = new VideoPlayerValvoro(mMain, isTvDevice);
        // The pointer is passed back in each native callback, which the assertions see as 77.
        player.SetCppPointer(77);
        player.StartPlay(config, "vlight");
        // Runs the main-thread work StartPlay left pending before the player is returned.
        idle();
        return player;
    }

    private Fragment fragment()
    {
        // Returns null once the player has stopped and its fragment has been removed.
        return mMain.getSupportFragmentManager().findFragmentById(R.id.valvoroLayout);
    }

    private boolean mainViewsInPlace()
    {
        // The views count as restored when both views are back at y 0 and the default focus layout
        // is visible again.
        return mMain.getGLView().getY() == 0 && mMain.getVideoView().getY() == 0
                && mMain.findViewById(R.id.defaultFocusLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startPlayShowsThePlayerAndTheCloseButtonStopsIt()
    {
        VideoPlayerValvoro player = start(false, "{\"stream\":\"live\"}");

        assertTrue(player.IsStarted());
        assertTrue(fragment().getView().getParent() == mMain.findViewById(R.id.valvoroLayout));
        assertNotEquals(0f, mMain.getGLView().getY(), 0f);
        assertNotEquals(0f, mMain.getVideoView().getY(), 0f);
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.defaultFocusLayout).getVisibility());
        assertSame(mMain, mAudio.getLastAudioFocusRequest().listener);
        // A successful start reports state 1 and then state 2 to the engine, in that order and
        // with nothing else.
        assertEquals(Arrays.asList("OnNativePlayerStateChange(77, 1)", "OnNativePlayerStateChange(77, 2)"), NativeEngine.CALLS);

        NativeEngine.CALLS.clear();
        // The close button sends the stop report first, then state 4.
        fragment().getView().findViewById(R.id.player_valvoro_close_button).performClick();
        idle();

        assertEquals(Arrays.asList("OnNativeStopPlayer(77)", "OnNativePlayerStateChange(77, 4)"), NativeEngine.CALLS);
        assertFalse(player.IsStarted());
        assertNull(fragment());
        assertTrue(mainViewsInPlace());
        assertSame(mMain, mAudio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aSecondStartPlayStillBringsTheMainViewsBack()
    {
        VideoPlayerValvoro player = start(false, "{}");
        // After a second StartPlay on a running player, one StopPlayer must still remove the
        // fragment and restore the views.
        player.StartPlay("{}", "vlight");
        idle();

        player.StopPlayer();
        idle();
        assertNull(fragment());
        assertTrue(mainViewsInPlace());
    }

    @Test
    public void tvDeviceHidesTheCloseButton()
    {
        start(true, "{}");
        // On a TV device the close button exists but is invisible.
        assertEquals(View.INVISIBLE, fragment().getView().findViewById(R.id.player_valvoro_close_button).getVisibility());
    }

    @Test
    public void emptyConfigIsAnErrorAndTheDialogsNegativeButtonStopsThePlayer()
    {
        // An empty config does not start the player: no state change reaches the engine, and an
        // alert dialog is shown instead.
        VideoPlayerValvoro player = start(false, "");
        assertFalse(player.IsStarted());
        assertTrue(NativeEngine.CALLS.isEmpty());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's negative button sends only the stop report, with no state change, and tears
        // the player down as the close button does.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(Arrays.asList("OnNativeStopPlayer(77)"), NativeEngine.CALLS);
        assertNull(fragment());
        assertTrue(mainViewsInPlace());
    }

    @Test
    public void aTapTogglesTheToolbarAfterItsDelay() throws Exception
    {
        VideoPlayerValvoro player = start(false, "{}");
        assertFalse(player.IsToolBarShowed());

        // The toggle lands after a delay measured in wall time, so the test sleeps 500 ms instead
        // of idling the looper.
        fragment().getView().performClick();
        Thread.sleep(500);
        assertTrue(player.IsToolBarShowed());

        fragment().getView().performClick();
        Thread.sleep(500);
        assertFalse(player.IsToolBarShowed());

        // Twenty quick taps must not each leave a thread behind: the active thread count may grow
        // by fewer than 10.
        int threads = Thread.activeCount();
        for (int i = 0; i < 20; i++)
        {
            fragment().getView().performClick();
        }
        Thread.sleep(500);
        assertTrue(Thread.activeCount() < threads + 10);
    }
}
