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

    public void setVlight( String vlight )
    {
        mArguments.putString( ValvoroTVPlayerFragment.ARG_VLIGHT, vlight );
    }

    public void setCloseFragmentWhenExitPressed( boolean close )
    {
        mArguments.putBoolean( ValvoroTVPlayerFragment.ARG_CLOSE_WHEN_EXIT, close );
    }

    public void addCustomControlsResource( int layoutId )
    {
        mArguments.putInt( ValvoroTVPlayerFragment.ARG_CONTROLS_LAYOUT, layoutId );
    }

    public void setIsTvPlayer( boolean isTvPlayer )
    {
        mArguments.putBoolean( ValvoroTVPlayerFragment.ARG_TV_PLAYER, isTvPlayer );
    }

    public ValvoroTVPlayerFragment getResult( )
    {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment( );
        fragment.setArguments( mArguments );
        return fragment;
    }
}
