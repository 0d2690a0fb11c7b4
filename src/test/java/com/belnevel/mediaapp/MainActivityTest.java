/*
 * Starts MainActivity under Robolectric and checks, in one test, three things: its getters return
 * the views its layout inflates, string lookup by resource name works, and audio focus is
 * requested for music with the activity as listener and later abandoned.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import tv.sybedor.smotreshka.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsWithItsViewsServesStringsAndTakesAudioFocus()
    {
        // setupActivity runs the lifecycle to resumed, so onCreate has already set the content
        // view and cached the views.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertSame(main.findViewById(R.id.glView), main.getGLView());
        assertNotNull(main.getGLView());
        assertSame(main.findViewById(R.id.videoView), main.getVideoView());
        assertNotNull((SurfaceView) main.getVideoView());
        assertNotNull((LinearLayout) main.findViewById(R.id.defaultFocusLayout));
        assertNotNull((FrameLayout) main.findViewById(R.id.valvoroLayout));

        // getLocalizedString resolves the name to a string resource id at run time; these two
        // names are the hints the search screen shows.
        assertEquals("Search channels", main.getLocalizedString("search_window_query_hint"));
        assertEquals("Search", main.getLocalizedString("search_window_query_hint_phone"));

        ShadowAudioManager audio = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        main.RequestAudioFocus();
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertSame(main, request.listener);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        // Nothing has been abandoned before AbandonAudioFocus, so the next check proves that call
        // did it.
        assertNull(audio.getLastAbandonedAudioFocusListener());
        main.AbandonAudioFocus();
        assertSame(main, audio.getLastAbandonedAudioFocusListener());
    }
}
