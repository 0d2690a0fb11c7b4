/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

import ru.mobileup.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/** What ValvoroTVPlayerListener.onInitValvoroTVPlayer hands on to control the running player. */
public interface ValvoroTvPlayerApi
{
    VideoPlayer.State getState( );

    /** Stops the player; STOPPED is reported to the state listener afterwards. */
    void stop( );

    void setToolbarListener( ValvoroPlayerToolbarListener listener );
}
