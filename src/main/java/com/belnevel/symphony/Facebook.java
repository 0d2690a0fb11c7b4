/*
 * Connects the Facebook Android SDK's Session API to native code. Authorize opens the active
 * session with this object as its status callback, and call reports login, cancel and logout to
 * native code. Each Start/Post/Show method first needs an open active session. Each builds a Graph
 * request or a web dialog, posts its execution to the UI thread, and returns true once that is
 * scheduled; the outcome arrives later through a native On... callback. Every callback carries
 * mCppPointer, and ClearCppPointer sets it to 0 for all later callbacks.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Facebook implements Session.StatusCallback
{
    private final static String LOG_TAG = "SymphonyJava";

    /**
     * Selects the friends query in StartGettingFriendsList; the value is also passed back
     * unchanged to the friends-list callbacks.
     */
    private final static int FRIENDS_LIST_ALL = 0;
    private final static int FRIENDS_LIST_WITH_APP = 1;
    private final static int FRIENDS_LIST_WITHOUT_APP = 2;

    /**
     * Result codes passed to OnPostToWallFinished.
     */
    private final static int RESULT_COMPLETE = 0;
    private final static int RESULT_CANCELED = 1;
    private final static int RESULT_FAILED = 2;

    private Activity mActivity = null;
    /**
     * Value handed back as appPointer in every native callback; this class only stores and
     * forwards it.
     */
    private int mCppPointer = 0;
    /**
     * Gates the optional logging of errors and stack traces; call logs the state name whether or
     * not it is set.
     */
    boolean mCanPrintExceptions = false;

    public Facebook( Activity activity, int cppPointer, boolean canPrintExceptions )
    {
        mActivity = activity;
        mCppPointer = cppPointer;
        mCanPrintExceptions = canPrintExceptions;
    }

    public void Authorize( )
    {
        if( mActivity != null )
        {
            boolean allowLoginUI = true;
            // allowLoginUI lets the SDK show its login screen when needed, and every later state
            // change of this session reaches call.
            Session.openActiveSession( mActivity, allowLoginUI, this );
        }
    }
    
    public void Logout( )
    {
        Session session = Session.getActiveSession( );
        if( session != null )
        {
            // For a session opened through Authorize, the CLOSED state this produces reaches call,
            // which reports OnUserLoggedOut.
            session.closeAndClearTokenInformation( );
        }
    }
    
    public boolean StartGettingSelf( )
    {
        Session session = Session.getActiveSession( );
        // Both checks make the method return false at once, with no native callback, when there is
        // no open session.
        if( session == null )
        {
            return false;
        }
        if( ! session.isOpened( ) )
        {
            return false;
        }
        final Request request = Request.newMeRequest
        (
            session, 
            new Request.GraphUserCallback( )
            {
                public void onCompleted( GraphUser user, Response response )
                {
                    if( mCanPrintExceptions )
                    {
                        tryPrintError( response, "Request getting self FAILED" );
                    }

                    if( user == null )
                    {
                        OnFailedReceivingSelf( mCppPointer );
                    }
                    else
                    {
                        // The value passed on as firstName is whatever getName returns.
                        String firstName = user.getName( );
                        String uid = user.getId( );

                        // A missing or empty name or id counts as a failure, just like a null
                        // user.
                        if( firstName == null || uid == null || firstName.isEmpty( ) || uid.isEmpty( ) )
                        {
                            OnFailedReceivingSelf( mCppPointer );
                        }
                        else
                        {
                            OnReceivedSelf( mCppPointer, firstName, uid );
                        }
                    }
                }
            }
        );

        if( request != null )
        {
            Runnable runnable = new Runnable( )
            {
                public void run( )
                {
                    request.executeAsync( );
                }
            };

            // The request is started from the UI thread, so this method can be called from any
            // thread; true means only that it was scheduled.
            mActivity.runOnUiThread( runnable );

            return true;
       }

       return false;
    }
    
    public boolean StartGettingFriendsList( final int friendListType )
    {
        Session session = Session.getActiveSession( );
        if( session == null )
        {
            return false;
        }
        if( ! session.isOpened( ) )
        {
            return false;
        }

        // Any type other than FRIENDS_LIST_WITH_APP or FRIENDS_LIST_WITHOUT_APP, FRIENDS_LIST_ALL
        // included, keeps this query over all friends; the other two add an is_app_user filter.
        // All three sort by first name followed by last name.
        String fqlQuery = "SELECT name, uid FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
        if( friendListType == FRIENDS_LIST_WITHOUT_APP )
        {
            fqlQuery = "SELECT name, uid FROM user WHERE is_app_user = 0 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
        }
        else if( friendListType == FRIENDS_LIST_WITH_APP )
        {
            fqlQuery = "SELECT name, uid FROM user WHERE is_app_user = 1 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
        }

        // FQL is sent as a Graph request to the "fql" path, with the query in the "q" parameter
        // set below.
        final Request request = new Request
        (
            session, 
            "fql",
            null,
            null,
            new Request.Callback( )
            {
                public void onCompleted( Response response )
                {
                    if( mCanPrintExceptions )
                    {
                        tryPrintError( response, "Request getting friends list FAILED" );
                    }

                    // A null list means the whole request failed; individual bad entries are only
                    // skipped.
                    GraphObjectList<GraphObject> friendsList = response.getGraphObjectList( );
                    if( friendsList != null )
                    {
                        int size = friendsList.size( );
                        ArrayList<String> names = new ArrayList<String>( size );
                        ArrayList<String> uids = new ArrayList<String>( size );
                        // Entries that are null, lack a JSON object, or lack name or uid are
                        // dropped, and names and uids are added in pairs so the same index refers
                        // to the same friend. Example: three friends where the second lacks "uid"
                        // yield two names and two uids.
                        for( int i = 0; i < size; i++ )
                        {
                            GraphObject friend = friendsList.get( i );
                            if( friend == null )
                            {
                                continue;
                            }

                            JSONObject jsonObj = friend.getInnerJSONObject( );
                            if( jsonObj == null )
                            {
                                continue;
                            }

                            String name = null;
                            try 
                            {
                                name = jsonObj.getString( "name" );
                            }
                            catch( Exception e )
                            {
                                // With logging on, the entry is skipped here; with logging off,
                                // name stays null and the null check below drops the entry, so the
                                // result is the same either way.
                                if( mCanPrintExceptions )
                                {
                                    Log.w( LOG_TAG, "Can't get friend name from json" );
                                    e.printStackTrace( );
                                    continue;
                                }
                            }

                            String uid = null;
                            try 
                            {
                                uid = jsonObj.getString( "uid" );
                            }
                            catch( Exception e )
                            {
                                if( mCanPrintExceptions )
                                {
                                    Log.w( LOG_TAG, "Can't get friend uid from json" );
                                    e.printStackTrace( );
                                    continue;
                                }
                            }

                            if( name != null && uid != null )
                            {
                                names.add( name );
                                uids.add( uid );
                            }
                        }

                        // Called even when every entry was dropped, with two empty lists.
                        OnReceivedFriendsList( mCppPointer, friendListType, names, uids );
                    }
                    else
                    {
                        OnFailedReceivingFriendsList( mCppPointer, friendListType );
                    }
                }
            }
        );

        request.getParameters( ).putString( "q", fqlQuery );

        if( request != null )
        {
            Runnable runnable = new Runnable( )
            {
                public void run( )
                {
                    request.executeAsync( );
                }
            };

            mActivity.runOnUiThread( runnable );

            return true;
       }

       return false;
    }
    
    public boolean StartGettingObject( final String objectId )
    {
        Session session = Session.getActiveSession( );
        if( session == null )
        {
            return false;
        }
        if( ! session.isOpened( ) )
        {
            return false;
        }

        // objectId is used directly as the Graph path.
        final Request request = Request.newGraphPathRequest
        (
            session,
            objectId,
            new Request.Callback( )
            {
                public void onCompleted( Response response )
                {
                    if( mCanPrintExceptions )
                    {
                        tryPrintError( response, "Request getting object FAILED" );
                    }

                    // A null at any step, whether response, graph object or JSON, leads to the
                    // failure callback below; success passes the raw JSON text.
                    if( response != null )
                    {
                        GraphObject object = response.getGraphObject( );
                        if( object != null )
                        {
                            JSONObject json = object.getInnerJSONObject( );
                            if( json != null )
                            {
                                OnReceivedObject( mCppPointer, objectId, json.toString( ) );
                                return;
                            }
                        }
                    }

                    OnFailedReceivingObject( mCppPointer, objectId );
                }
            }
        );

        if( request != null )
        {
            Runnable runnable = new Runnable( )
            {
                public void run( )
                {
                    request.executeAsync( );
                }
            };

            mActivity.runOnUiThread( runnable );

            return true;
        }

        return false;
    }
    
    public boolean PostToWall( String from, String to, String link, String picture, String name, String caption, String desc )
    {
        Session session = Session.getActiveSession( );
        if( session == null )
        {
            return false;
        }
        if( ! session.isOpened( ) )
        {
            return false;
        }

        // Only non-null, non-empty arguments become dialog parameters, so a missing field is
        // omitted rather than sent empty.
        Bundle parameters = new Bundle( );
        if( from != null && ! from.isEmpty( ) )
        {
            parameters.putString( "from", from );
        }
        if( to != null && ! to.isEmpty( ) )
        {
            parameters.putString( "to", to );
        }
        if( link != null && ! link.isEmpty( ) )
        {
            parameters.putString( "link", link );
        }
        if( picture != null && ! picture.isEmpty( ) )
        {
            parameters.putString( "picture", picture );
        }
        if( name != null && ! name.isEmpty( ) )
        {
            parameters.putString( "name", name );
        }
        if( caption != null && ! caption.isEmpty( ) )
        {
            parameters.putString( "caption", caption );
        }
        if( desc != null && ! desc.isEmpty( ) )
        {
            parameters.putString( "description", desc );
        }

        final WebDialog.FeedDialogBuilder dialogBuilder = new WebDialog.FeedDialogBuilder( mActivity, session, parameters ); 
        if( dialogBuilder == null )
        {
            if( mCanPrintExceptions )
            {
                Log.w( LOG_TAG, "Can't create WebDialog.FeedDialogBuilder, dialogBuilder = 0");
            }
            return false;
        }

        dialogBuilder.setOnCompleteListener
        (
            new WebDialog.OnCompleteListener( )
            {
                public void onComplete( Bundle values, FacebookException error )
                {
                    // An error maps to RESULT_FAILED; no values, which happens when the dialog is
                    // closed without posting, map to RESULT_CANCELED; anything else maps to
                    // RESULT_COMPLETE.
                    if( error != null )
                    {
                        if( mCanPrintExceptions )
                        {
                            error.printStackTrace( );
                        }
                        OnPostToWallFinished( mCppPointer, RESULT_FAILED );
                    }
                    else if( values == null || values.isEmpty( ) )
                    {
                        OnPostToWallFinished( mCppPointer, RESULT_CANCELED );
                    }
                    else
                    {
                        OnPostToWallFinished( mCppPointer, RESULT_COMPLETE );
                    }
                }
            }
        );

        // The dialog is a UI component, so it is built and shown on the UI thread. A failed build
        // is reported through the same callback as a failed post.
        Runnable runnable = new Runnable( )
        {
            public void run( )
            {
                WebDialog feedDialog = dialogBuilder.build( );
                if( feedDialog == null )
                {
                    if( mCanPrintExceptions )
                    {
                        Log.w( LOG_TAG, "Facebook.PostToWall dialogBuilder.build( ) FAILED, feedDialog = null");
                    }
                    OnPostToWallFinished( mCppPointer, RESULT_FAILED );
                    return;
                }

                feedDialog.show( );
            }
        };

        mActivity.runOnUiThread( runnable );
    
        // Returns before the user acts; the result arrives later through OnPostToWallFinished.
        return true;
    }
    
    public boolean ShowSendRequest( String message, String data, String to, String suggestions )
    {
        Session session = Session.getActiveSession( );
        if( session == null )
        {
            return false;
        }
        if( ! session.isOpened( ) )
        {
            return false;
        }

        // Same rule as PostToWall: empty or null arguments are left out of the dialog parameters.
        Bundle parameters = new Bundle( );
        if( message != null && ! message.isEmpty( ) )
        {
            parameters.putString( "message", message );
        }
        if( data != null && ! data.isEmpty( ) )
        {
            parameters.putString( "data", data );
        }
        if( to != null && ! to.isEmpty( ) )
        {
            parameters.putString( "to", to );
        }
        if( suggestions != null && ! suggestions.isEmpty( ) )
        {
            parameters.putString( "suggestions", suggestions );
        }

        final WebDialog.RequestsDialogBuilder dialogBuilder = new WebDialog.RequestsDialogBuilder( mActivity, session, parameters ); 
        if( dialogBuilder == null )
        {
            if( mCanPrintExceptions )
            {
                Log.w( LOG_TAG, "Can't create WebDialog.RequestsDialogBuilder, dialogBuilder = 0");
            }
            return false;
        }

        dialogBuilder.setOnCompleteListener
        (
            new WebDialog.OnCompleteListener( )
            {
                public void onComplete( Bundle values, FacebookException error )
                {
                    if( error != null )
                    {
                        if( mCanPrintExceptions )
                        {
                            error.printStackTrace( );
                        }
                        OnSendRequestFailed( mCppPointer );
                    }
                    else if( values == null || values.isEmpty( ) )
                    {
                        OnSendRequestCancled( mCppPointer );
                    }
                    else
                    {
                        // The request id comes from "request" and recipients from keys "to[0]",
                        // "to[1]" and so on, read until the first missing index. Example: keys
                        // to[0] and to[1] give two recipients, and the loop stops at i = 2.
                        String requestId = values.getString( "request" );
                        ArrayList<String> recipients = new ArrayList<String>( );
                        for( int i = 0; true; i++ )
                        {
                            String recipient = values.getString( String.format( "to[%d]", i ) );
                            if( recipient == null )
                            {
                                break;
                            }
                            recipients.add( recipient );
                        }
                        OnSendRequestComplete( mCppPointer, requestId, recipients );
                    }
                }
            }
        );

        Runnable runnable = new Runnable( )
        {
            public void run( )
            {
                // As in PostToWall, the build runs on the UI thread, and a null dialog is reported
                // as a failed request.
                WebDialog sentDialog = dialogBuilder.build( );
                if( sentDialog == null )
                {
                    if( mCanPrintExceptions )
                    {
                        Log.w( LOG_TAG, "Facebook.ShowSendRequest dialogBuilder.build( ) FAILED, sentDialog = null");
                    }
                    OnSendRequestFailed( mCppPointer );
                    return;
                }

                sentDialog.show( );
            }
        };

        mActivity.runOnUiThread( runnable );
    
        return true;
    }

    public void ClearCppPointer( )
    {
        // Later callbacks still fire, but they pass 0 as appPointer.
        mCppPointer = 0;
    }

    //** StatusCallback overrides ****************************************************************************************************
    public void call( Session session, SessionState state, Exception exception )
    {
        // Every state change is logged, whatever mCanPrintExceptions says.
        Log.w( LOG_TAG, String.format( "Facebook:call, state = %s", state.name( ) ) );
        if( exception != null )
        {
            if( mCanPrintExceptions )
            {
                exception.printStackTrace( );
            }
        }

        if( state.equals( SessionState.OPENED ) || state.equals( SessionState.OPENED_TOKEN_UPDATED ) )
        {
            // The expiry is passed in whole seconds since the epoch; the integer division drops
            // milliseconds, e.g. 1,500,999 ms becomes 1500 s.
            Date expiredDate = session.getExpirationDate( );
            long msec = expiredDate.getTime( );
            long sec = msec / 1000;

    		OnUserLoggedIn( mCppPointer, session.getAccessToken( ), sec );
        }
        else if( state.equals( SessionState.CLOSED_LOGIN_FAILED ) )
        {
    		// A failed login is always reported with connectionFailure false.
    		OnUserCancelledLogin( mCppPointer, false );
        }
        else if( state.equals( SessionState.CLOSED ) )
        {
            // Only CLOSED reports a logout; any state not matched here produces no callback.
            OnUserLoggedOut( mCppPointer );
        }
    }

    //** Local service methods ****************************************************************************************************
    private void tryPrintError( Response response, String msg )
    {
        // Logs only when the response has an error that carries a message.
        FacebookRequestError error = response.getError( );
        if( error != null )
        {
            String fbMsg = error.getErrorMessage( );
            if( fbMsg != null )
            {
                Log.w( LOG_TAG, String.format( "%s, facebook message = %s", msg, fbMsg ) );
            }
        }
    }

    //** Methods implement in c++ **********************************************************************************************
    native public void OnFailedReceivingFriendsList( int appPointer, int friendListType );
    /**
     * Native callbacks; each receives mCppPointer as appPointer and any results gathered above.
     */
    native public void OnFailedReceivingObject( int appPointer, String objectId );
    native public void OnFailedReceivingSelf( int appPointer );

    native public void OnPostToWallFinished( int appPointer, int resultCode );
    native public void OnReceivedFriendsList( int appPointer, int friendListType, ArrayList<String> firstNames, ArrayList<String> uids );
    native public void OnReceivedObject( int appPointer, String objectId, String json );

    native public void OnReceivedSelf( int appPointer, String firstName, String uid );
    native public void OnSendRequestCancled( int appPointer );
    native public void OnSendRequestComplete( int appPointer, String requestId, ArrayList<String> recipients );
    native public void OnSendRequestFailed( int appPointer );
    native public void OnSessionInvalidated( int appPointer );
    native public void OnUserCancelledLogin( int appPointer, boolean connectionFailure );
    native public void OnUserLoggedIn( int appPointer, String accessToken, long expireSeconds );
    native public void OnUserLoggedOut( int appPointer );

}
