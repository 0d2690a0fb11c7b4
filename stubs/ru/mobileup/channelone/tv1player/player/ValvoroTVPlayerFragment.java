/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.mobileup.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player: its view is the custom controls layout it was given. Once that view exists it
 * starts (PREPARING, then STARTED), or reports an error and shows the error dialog when it has no
 * remote config. A tap on its view shows or hides the toolbar.
 */
public class ValvoroTVPlayerFragment extends Fragment implements ValvoroTvPlayerApi
{
    static final String ARG_REMOTE_CONFIG = "remoteConfig";
    static final String ARG_CONTROLS_LAYOUT = "controlsLayout";

    private ValvoroTVPlayerListener mPlayerListener;
    private VideoPlayer.OnStateChangedListener mStateListener;
    private DialogButtonListener mDialogButtonListener;
    private ValvoroPlayerToolbarListener mToolbarListener;
    private VideoPlayer.State mState = VideoPlayer.State.NULL.INSTANCE;
    private boolean mToolbarShown = false;

    public void setValvoroTVPlayerListener( ValvoroTVPlayerListener listener )
    {
        mPlayerListener = listener;
    }

    public void setPlayerStateListener( VideoPlayer.OnStateChangedListener listener )
    {
        mStateListener = listener;
    }

    public void setDialogButtonListener( DialogButtonListener listener )
    {
        mDialogButtonListener = listener;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( requireArguments( ).getInt( ARG_CONTROLS_LAYOUT ), container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        view.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View v )
            {
                if( mToolbarListener == null )
                {
                    return;
                }
                mToolbarShown = !mToolbarShown;
                if( mToolbarShown )
                {
                    mToolbarListener.show( );
                }
                else
                {
                    mToolbarListener.hide( );
                }
            }
        } );

        if( TextUtils.isEmpty( requireArguments( ).getString( ARG_REMOTE_CONFIG ) ) )
        {
            mPlayerListener.onErrorValvoroTVPlayer( "No remote config", VideoPlayer.ErrorCode.REMOTE_CONFIG_ERROR );
            showErrorDialog( );
            return;
        }
        mPlayerListener.onInitValvoroTVPlayer( this );
        setState( VideoPlayer.State.PREPARING.INSTANCE );
        setState( VideoPlayer.State.STARTED.INSTANCE );
    }

    @Override
    public VideoPlayer.State getState( )
    {
        return mState;
    }

    @Override
    public void stop( )
    {
        new Handler( Looper.getMainLooper( ) ).post( new Runnable( )
        {
            @Override
            public void run( )
            {
                setState( VideoPlayer.State.STOPPED.INSTANCE );
            }
        } );
    }

    @Override
    public void setToolbarListener( ValvoroPlayerToolbarListener listener )
    {
        mToolbarListener = listener;
    }

    private void setState( VideoPlayer.State state )
    {
        mState = state;
        if( mStateListener != null )
        {
            mStateListener.onStateChanged( state, VideoPlayer.ContentType.LIVE );
        }
    }

    private void showErrorDialog( )
    {
        new AlertDialog.Builder( requireContext( ) )
                .setMessage( "The player could not start." )
                .setPositiveButton( "Retry", new DialogInterface.OnClickListener( )
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        mDialogButtonListener.onPositivePressed( );
                    }
                } )
                .setNegativeButton( "Close", new DialogInterface.OnClickListener( )
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        mDialogButtonListener.onNegativePressed( );
                    }
                } )
                .setOnCancelListener( new DialogInterface.OnCancelListener( )
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        mDialogButtonListener.onCancelPressed( );
                    }
                } )
                .show( );
    }
}
