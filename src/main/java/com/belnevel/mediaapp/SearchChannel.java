/*
 * Holds one search result row as three immutable strings (title, description and channel-button
 * text), set once by the constructor and read back through the getters.
 */
package com.belnevel.mediaapp;

/**
 * One row of the search results: the texts that SearchAdapter shows.
 */
public class SearchChannel
{
    public SearchChannel( String title, String desc, String channelButton )
    {
        mTitle = title;
        mDesc = desc;
        mChannelButton = channelButton;
    }

    public String getTitle( )
    {
        return mTitle;
    }

    public String getDesc( )
    {
        return mDesc;
    }

    public String getChannelButton( )
    {
        return mChannelButton;
    }

    private final String    mTitle;
    private final String    mDesc;
    private final String    mChannelButton;
}
