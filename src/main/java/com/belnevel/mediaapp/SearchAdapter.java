/*
 * Adapts a SearchResults object to a ListView. It keeps two lists from the results: the channel
 * list and a list of Integer values taken from getFilteredChannels. The row count and item ids
 * follow the second list, and the row texts are read from the first. updateSearchResults must run
 * before the list asks for data, because both lists are null until then; SearchActivity calls it
 * in onCreate before setAdapter.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.sybedor.smotreshka.R;

class SearchAdapter implements ListAdapter
{
    public SearchAdapter( Activity activity )
    {
        mActivity = activity;
        mDataObserver = null;
    }

    public int getCount( )
    {
        return mFilteredChannels.size( );
    }
    
    public Object getItem( int position ) 
    {
        return mFilteredChannels.get( position );
    }

    /**
     * The Integer is unboxed to a long. Example: a filtered list [4, 7] at position 1 gives id 7,
     * which SearchActivity passes to its callback.
     */
    public long getItemId( int id ) 
    {
        return mFilteredChannels.get( id );
    }
    
    public void updateSearchResults( SearchResults results )
    {
        mChannels = results.getChannels( );
        mFilteredChannels = results.getFilteredChannels( );
        // Notifying the observer makes the ListView re-query the count and redraw after new
        // results arrive.
        if( mDataObserver != null )
        {
            mDataObserver.onChanged( );
        }
    }

    public void setChannels( ArrayList<SearchChannel> channels )
    {
        mChannels = channels;
    }

    public View getView( int position, View convertView, ViewGroup parent ) 
    {
        View result = convertView;
        if( result == null )
        {
            // A row is inflated only when none is passed in for reuse; each of the three text
            // views below is filled only if the layout contains it.
            result = mActivity.getLayoutInflater( ).inflate( R.layout.com_tangible_games_search_child, parent, false );
        }

        TextView title = ( TextView )result.findViewById( R.id.MEDIAAPP_CHANNEL_TITLE );
        if( title != null )
        {
            title.setText( mChannels.get( position ).getTitle( ) );
        }

        TextView desc = ( TextView )result.findViewById( R.id.MEDIAAPP_CHANNEL_DESC );
        if( desc != null )
        {
            desc.setText( mChannels.get( position ).getDesc( ) );
        }

        TextView button = ( TextView )result.findViewById( R.id.MEDIAAPP_CHANNEL_BUTTON );
        if( button != null )
        {
            button.setText( mChannels.get( position ).getChannelButton( ) );
        }

        return result;
    }

    public int getViewTypeCount( )
    { 
        return 1; 
    }

    public int getItemViewType( int position )
    { 
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, which keeps ListView from recycling these rows.
        return -1; 
    }

  
    public boolean hasStableIds( ) 
    { 
        return true; 
    }

    public boolean isEmpty( ) 
    { 
        return ( getCount( ) == 0 ); 
    }

    public void registerDataSetObserver( DataSetObserver observer ) 
    { 
        // Only one observer is held; a later registration replaces the earlier one.
        mDataObserver = observer; 
    }

    public void unregisterDataSetObserver( DataSetObserver observer ) 
    { 
        // Clears the observer whatever argument is passed.
        mDataObserver = null; 
    }

    public boolean areAllItemsEnabled( ) 
    {   
        return true; 
    }

    public boolean isEnabled( int position ) 
    { 
        return true; 
    }

    private DataSetObserver             mDataObserver;
    private Activity                    mActivity;
    private ArrayList<SearchChannel>    mChannels;
    private ArrayList<Integer>          mFilteredChannels;
}
