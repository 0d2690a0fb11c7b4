/*
 * Stand-in for the app's native engine (C++, not in this repository). The JNI library built from
 * stubs/native/engine.c implements every native method of the Java files and hands each call here:
 * the call is logged and kept in CALLS, where a run can read it. search answers from the channels
 * that the stand-in was given in CHANNELS.
 */
package com.belnevel.engine;

import android.util.Log;

import com.belnevel.mediaapp.SearchChannel;
import com.belnevel.mediaapp.SearchResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NativeEngine
{
    private static final String LOG_TAG = "NativeEngine";

    /** Every call received, as "Method(arg, ...)", oldest first. */
    public static final List<String> CALLS = Collections.synchronizedList( new ArrayList<String>( ) );

    /** The channels that search looks through, by channel id. */
    public static final Map<Integer, SearchChannel> CHANNELS = Collections.synchronizedMap( new LinkedHashMap<Integer, SearchChannel>( ) );

    private NativeEngine( )
    {
    }

    /** Called from engine.c for each native call. */
    public static void call( String method, Object[] args )
    {
        String line = method + "(" + Arrays.deepToString( args ).replaceAll( "^\\[|\\]$", "" ) + ")";
        Log.i( LOG_TAG, line );
        CALLS.add( line );
    }

    /** Called from engine.c for SearchActivity.search: the channels whose title holds the query, ignoring case. */
    public static SearchResults search( String query )
    {
        call( "search", new Object[] { query } );
        ArrayList<SearchChannel> channels = new ArrayList<SearchChannel>( );
        ArrayList<Integer> ids = new ArrayList<Integer>( );
        String needle = query.toLowerCase( Locale.ROOT );
        synchronized( CHANNELS )
        {
            for( Map.Entry<Integer, SearchChannel> entry : CHANNELS.entrySet( ) )
            {
                if( entry.getValue( ).getTitle( ).toLowerCase( Locale.ROOT ).contains( needle ) )
                {
                    ids.add( entry.getKey( ) );
                    channels.add( entry.getValue( ) );
                }
            }
        }
        return new SearchResults( channels, ids );
    }
}
