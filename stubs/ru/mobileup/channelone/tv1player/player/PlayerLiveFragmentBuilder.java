/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

import android.os.Bundle;

/** Collects the live player's settings and builds its fragment. */
public class PlayerLiveFragmentBuilder
{
    private final Bundle mArguments = new Bundle( );

    public void buildWithRemoteConfig( String remoteConfig )
    {
        mArguments.putString( ValvoroTVPlayerFragment.ARG_REMOTE_CONFIG, remoteConfig );
    }

    /** The stand-in renders no video, so it has no use for vlight. */
    public void setVlight( String vlight )
    {
    }

    /** The stand-in has no exit key handling. */
    public void setCloseFragmentWhenExitPressed( boolean close )
    {
    }

    public void addCustomControlsResource( int layoutId )
    {
        mArguments.putInt( ValvoroTVPlayerFragment.ARG_CONTROLS_LAYOUT, layoutId );
    }

    /** The stand-in's controls are the same on a TV. */
    public void setIsTvPlayer( boolean isTvPlayer )
    {
    }

    public ValvoroTVPlayerFragment getResult( )
    {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment( );
        fragment.setArguments( mArguments );
        return fragment;
    }
}
