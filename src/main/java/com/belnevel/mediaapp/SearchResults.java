package com.belnevel.mediaapp;

import java.util.ArrayList;

/**
 * What the engine's search returns: one channel a row and, at the same index, that row's channel
 * id.
 */
public class SearchResults
{
    public SearchResults( ArrayList<SearchChannel> channels, ArrayList<Integer> filteredChannels )
    {
        mChannels = channels;
        mFilteredChannels = filteredChannels;
    }

    public ArrayList<SearchChannel> getChannels( )
    {
        return mChannels;
    }

    public ArrayList<Integer> getFilteredChannels( )
    {
        return mFilteredChannels;
    }

    private final ArrayList<SearchChannel>  mChannels;
    private final ArrayList<Integer>        mFilteredChannels;
}
