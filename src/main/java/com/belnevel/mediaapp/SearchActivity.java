/*
 * Runs a search screen whose results come from the native search method. onCreate fills the list
 * with results for the empty query, then starts a worker thread that polls the query field and
 * searches again when its length changes. Results are handed to SearchAdapter on the UI thread.
 * The static fields let show, hide and onAutoHide reach the current screen from outside it. show
 * must run before the activity is created, because onCreate reads its hint texts from the
 * MainActivity stored there. onDestroy stops the worker and waits for it to end.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import tv.sybedor.smotreshka.R;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener
{
    private SearchAdapter   mAdapter;
    private SearchCallback  mCallback;
    private TextView        mQuery;
    /**
     * Length of the query last searched; updateSearch compares it with the current text, so only a
     * change in length starts a new search.
     */
    private int             mQueryLength;
    private ListView        mChannelsList;
    private boolean         mIsPhone;
    private Thread          mThread;
    /**
     * The paused and stopped flags are shared by the UI thread and the worker, and both sides
     * access them only inside synchronized on this instance.
     */
    private boolean         mIsPaused = false;
    private boolean         mIsStopped = false;

    public SearchActivity( )
    {
        // Each new instance becomes the one hide finishes, so only the most recently constructed
        // screen is tracked.
        mLastActivity = this;
    }

    native public SearchResults search( String searchString );

    public static void show( MainActivity activity, SearchCallback callback, boolean isPhone )
    {
        // Kept statically because onCreate reads localized hint strings from it.
        mLastMainActivity = activity;
        Intent intent = new Intent( activity, SearchActivity.class );
        intent.putExtra( "Callback", callback );
        intent.putExtra( "IsPhone", new Boolean( isPhone ) );
        activity.startActivity( intent );
    }
    
    public static void hide( )
    {
        if( mLastActivity != null )
        {
            mLastActivity.finish( );
        }
        mLastActivity = null;
    }
    
    static public void onAutoHide( )
    {
        // Forgets the instance without finishing it, unlike hide.
        mLastActivity = null;
    }

    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
    {
        // id is the value SearchAdapter.getItemId gave for the row, an entry of the filtered list.
        mCallback.onClickItem( id );
        finish( );
    }
    
    public boolean onTouchEvent( MotionEvent event ) 
    {
        switch( event.getActionMasked( ) ) 
        {
            case MotionEvent.ACTION_DOWN: 
                InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
                // Any touch-down that no child view consumed hides the soft keyboard; returning
                // false leaves the event unconsumed.
                imm.hideSoftInputFromWindow( mQuery.getWindowToken( ), 0 );
                break;
        }
        
        return false;
    }
    
    @Override
    protected void onResume( ) 
    {
        super.onResume( );
        synchronized( this )
        {
            mIsPaused = false;
        }
    }

    @Override
    protected void onPause( ) 
    {
        super.onPause( );
        synchronized( this )
        {
            mIsPaused = true;
        }
    }
    
    @Override
    protected void onDestroy( ) 
    {
        super.onDestroy( );
        synchronized( this )
        {
            // The worker sees this flag after its current sleep, so the join below can block the
            // UI thread for about half a second plus one search.
            mIsStopped = true;
        }
        try 
        {
            mThread.join( );
        }
        catch( InterruptedException e )
        {
        }
    }

    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        mCallback = ( SearchCallback )getIntent( ).getSerializableExtra( "Callback" );
        // The extra was stored as a Boolean in show, so this unboxes it; a missing extra would
        // fail here.
        mIsPhone  = ( Boolean )getIntent( ).getSerializableExtra( "IsPhone" );
        
        setContentView( R.layout.com_tangible_games_search );
        
        mAdapter = new SearchAdapter( this );
        // Together with mQueryLength = 0, this means the worker won't repeat the empty search
        // until the text length changes.
        mAdapter.updateSearchResults( search( "" ) );
        
        mQuery = ( TextView )findViewById( R.id.MEDIAAPP_QUERY );
        mQueryLength = 0;
        if( mQuery != null )
        {
            if( mIsPhone )
            {
                mQuery.setHint( mLastMainActivity.getLocalizedString( "search_window_query_hint_phone" ) );
            }
            else
            {
                mQuery.setHint( mLastMainActivity.getLocalizedString( "search_window_query_hint" ) );
            }
        }
        
        mChannelsList = ( ListView )findViewById( R.id.MEDIAAPP_CHANNELS );
        mChannelsList.setAdapter( mAdapter );
        mChannelsList.setOnItemClickListener( this );
        
        final SearchActivity self = this;
        // Polls about twice per second; while paused it keeps looping and sleeping but skips
        // searching, and it exits only once onDestroy sets mIsStopped.
        mThread = new Thread( new Runnable( ) 
        {
            public void run( ) 
            {
                boolean paused;
                for( ; ; )
                {
                    synchronized( self )
                    {
                        paused = mIsPaused;
                    }
                    if( ! paused )
                    {
                        updateSearch( );
                    }

                    for( int i = 0; i < 1; i++ )
                    {
                        try 
                        {
                            Thread.sleep( 500 );
                        }
                        catch( InterruptedException e )
                        {
                            // An interrupt only cuts the sleep short; the stop flag below still
                            // decides whether the loop ends.
                            break;
                        }
                    }

                    boolean stopped;
                    synchronized( self )
                    {
                    stopped = mIsStopped;
                    }
                    if( stopped )
                    {
                        break;
                    }
                }
            }
        } );
        
        mThread.start( );
    }
    
    public void updateSearch( )
    {
        // The text is read once, so the stored length is that of the query searched.
        final String query = mQuery.getText( ).toString( );
        // Example: text "ab" after "" gives 2 against 0, so search("ab") runs and 2 is stored;
        // editing it to "ac" keeps length 2 and runs no search.
        if( mQueryLength != query.length( ) )
        {
            final SearchResults searchResults = search( query );
            mQueryLength = query.length( );
            // search runs on the worker thread, but the adapter change and its observer
            // notification are posted to the UI thread.
            runOnUiThread( new Runnable( ) 
            { 
                public void run( ) 
                {
                    mAdapter.updateSearchResults( searchResults );
                } 
            } );
        }
    }
    
    private static SearchActivity       mLastActivity = null;
    private static MainActivity         mLastMainActivity = null;
}
