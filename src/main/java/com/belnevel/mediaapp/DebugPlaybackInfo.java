package com.belnevel.mediaapp;

import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.util.DebugTextViewHelper;

/**
 * The debug playback overlay: media3's DebugTextViewHelper under the name ExoPlayerProxy uses.
 */
class DebugPlaybackInfo extends DebugTextViewHelper
{
    DebugPlaybackInfo(ExoPlayer player, TextView textView)
    {
        super(player, textView);
    }
}
