package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * Handed to SearchActivity.show by the engine; a tapped row's channel id goes back to the engine.
 */
public class SearchCallback implements Serializable
{
    native public void onClickItem( long id );
}
