/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

import ru.mobileup.channelone.tv1player.player.model.OrbitInfo;

/** The player fragment's events. */
public interface ValvoroTVPlayerListener
{
    void onErrorValvoroTVPlayer( String message, VideoPlayer.ErrorCode errorCode );

    void onInitValvoroTVPlayer( ValvoroTvPlayerApi valvoroTvPlayerApi );

    void onMute( boolean isMute );

    void onOrbitChanged( OrbitInfo orbitInfo );

    void onVideoResolutionChanged( int width, int height );

    void onTimelineChanged( long position );

    void onPlayClick( );

    void onStopClick( );

    void onPauseClick( );

    void onQualityClick( );

    void onPausedAdvertValvoroTVPlayer( );

    void onAdvertValvoroTVPlayer( boolean isStarted );

    void onSubtitlesButtonClick( );
}
