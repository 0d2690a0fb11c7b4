package com.belnevel.mediaapp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.Session;

import tv.sybedor.smotreshka.R;

/**
 * The launcher activity. It loads the engine's native library and holds the engine's render view,
 * the video view and the layouts that VideoPlayerValvoro uses.
 */
public class MainActivity extends FragmentActivity implements AudioManager.OnAudioFocusChangeListener
{
    static
    {
        System.loadLibrary( "symphony" );
    }

    private View            mGLView;
    private SurfaceView     mVideoView;
    private AudioManager    mAudioManager;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.com_tangible_games_main );
        mGLView = findViewById( R.id.glView );
        mVideoView = ( SurfaceView )findViewById( R.id.videoView );
        mAudioManager = ( AudioManager )getSystemService( Context.AUDIO_SERVICE );
    }

    /**
     * A login that Facebook.Authorize starts returns here; the active session finishes it.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Session session = Session.getActiveSession( );
        if( session != null )
        {
            session.onActivityResult( this, requestCode, resultCode, data );
        }
    }

    public View getGLView( )
    {
        return mGLView;
    }

    public SurfaceView getVideoView( )
    {
        return mVideoView;
    }

    /**
     * The app's string resource with this name.
     */
    public String getLocalizedString( String name )
    {
        return getString( getResources( ).getIdentifier( name, "string", getPackageName( ) ) );
    }

    public void RequestAudioFocus( )
    {
        mAudioManager.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
    }

    public void AbandonAudioFocus( )
    {
        mAudioManager.abandonAudioFocus( this );
    }

    public void onAudioFocusChange( int focusChange )
    {
    }
}
