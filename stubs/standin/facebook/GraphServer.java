/*
 * Stand-in for Facebook's servers (a sign-in service, not rebuilt): a Graph API server on this
 * machine's loopback that answers from a data file (graph.json beside this file). start() points
 * the Facebook SDK at it through a setting, Settings.setFacebookDomain, and the JVM's URL handler
 * for https sends that domain's graph host to it; no other host is reached.
 */
package standin.facebook;

import com.facebook.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer
{
    public static final String DOMAIN = "facebook.standin";

    private static HttpServer sServer;
    private static volatile JSONObject sData;

    private GraphServer( )
    {
    }

    /** Serves the data file's users, friends and objects, and points the SDK at this server. */
    public static synchronized void start( File dataFile ) throws IOException, JSONException
    {
        sData = new JSONObject( new String( Files.readAllBytes( dataFile.toPath( ) ), StandardCharsets.UTF_8 ) );
        if( sServer == null )
        {
            sServer = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress( ), 0 ), 0 );
            sServer.createContext( "/", GraphServer::answer );
            sServer.start( );
            final int port = sServer.getAddress( ).getPort( );
            URL.setURLStreamHandlerFactory( protocol -> ! "https".equals( protocol ) ? null : new URLStreamHandler( )
            {
                @Override
                protected URLConnection openConnection( URL url ) throws IOException
                {
                    if( ! url.getHost( ).equals( "graph." + DOMAIN ) )
                    {
                        throw new UnknownHostException( url.getHost( ) );
                    }
                    return new LoopbackConnection( url, ( HttpURLConnection )new URL( "http",
                            InetAddress.getLoopbackAddress( ).getHostAddress( ), port, url.getFile( ) ).openConnection( ) );
                }
            } );
        }
        Settings.setFacebookDomain( DOMAIN );
    }

    /**
     * The SDK's connection, sent to this server. Like Android's own connection, it sends a GET with
     * no body though the SDK sets chunked streaming mode (the JDK's would want a body): the JDK
     * sends what the SDK writes with its length.
     */
    private static final class LoopbackConnection extends HttpURLConnection
    {
        private final HttpURLConnection mTarget;

        LoopbackConnection( URL url, HttpURLConnection target )
        {
            super( url );
            mTarget = target;
        }

        @Override
        public void setChunkedStreamingMode( int chunkLength )
        {
        }

        @Override
        public void setRequestMethod( String method ) throws ProtocolException
        {
            mTarget.setRequestMethod( method );
        }

        @Override
        public String getRequestMethod( )
        {
            return mTarget.getRequestMethod( );
        }

        @Override
        public void setRequestProperty( String key, String value )
        {
            mTarget.setRequestProperty( key, value );
        }

        @Override
        public String getRequestProperty( String key )
        {
            return mTarget.getRequestProperty( key );
        }

        @Override
        public void setDoInput( boolean doInput )
        {
            mTarget.setDoInput( doInput );
        }

        @Override
        public void setDoOutput( boolean doOutput )
        {
            mTarget.setDoOutput( doOutput );
        }

        @Override
        public void setInstanceFollowRedirects( boolean followRedirects )
        {
            mTarget.setInstanceFollowRedirects( followRedirects );
        }

        @Override
        public void setConnectTimeout( int timeout )
        {
            mTarget.setConnectTimeout( timeout );
        }

        @Override
        public void setReadTimeout( int timeout )
        {
            mTarget.setReadTimeout( timeout );
        }

        @Override
        public void connect( ) throws IOException
        {
            mTarget.connect( );
        }

        @Override
        public void disconnect( )
        {
            mTarget.disconnect( );
        }

        @Override
        public boolean usingProxy( )
        {
            return false;
        }

        @Override
        public OutputStream getOutputStream( ) throws IOException
        {
            return mTarget.getOutputStream( );
        }

        @Override
        public InputStream getInputStream( ) throws IOException
        {
            return mTarget.getInputStream( );
        }

        @Override
        public InputStream getErrorStream( )
        {
            return mTarget.getErrorStream( );
        }

        @Override
        public int getResponseCode( ) throws IOException
        {
            return mTarget.getResponseCode( );
        }

        @Override
        public String getHeaderField( String name )
        {
            return mTarget.getHeaderField( name );
        }
    }

    private static void answer( HttpExchange exchange ) throws IOException
    {
        int status = 200;
        String body;
        try
        {
            body = graph( exchange.getRequestURI( ) ).toString( );
        }
        catch( JSONException | IllegalArgumentException e )
        {
            status = 400;
            // Every error here is a 400 GraphMethodException with code 100: an unknown or missing
            // token, an unknown object or a malformed data entry alike. The Graph API itself
            // reports an invalid access token as an OAuthException with code 190.
            body = "{\"error\":{\"message\":" + JSONObject.quote( e.getMessage( ) ) + ",\"type\":\"GraphMethodException\",\"code\":100}}";
        }
        byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders( ).set( "Content-Type", "application/json; charset=UTF-8" );
        exchange.sendResponseHeaders( status, bytes.length );
        try( OutputStream out = exchange.getResponseBody( ) )
        {
            out.write( bytes );
        }
    }

    /** /me, /fql?q=... (friends of the token's user) and /{id}; the API version prefix is ignored. */
    private static Object graph( URI uri ) throws JSONException
    {
        Map<String, String> params = new HashMap<>( );
        if( uri.getRawQuery( ) != null )
        {
            for( String pair : uri.getRawQuery( ).split( "&" ) )
            {
                String[] keyValue = pair.split( "=", 2 );
                params.put( URLDecoder.decode( keyValue[ 0 ], StandardCharsets.UTF_8 ),
                        keyValue.length > 1 ? URLDecoder.decode( keyValue[ 1 ], StandardCharsets.UTF_8 ) : "" );
            }
        }
        String path = uri.getPath( ).replaceFirst( "^/v\\d+\\.\\d+", "" ).replaceFirst( "^/", "" );
        JSONObject users = sData.getJSONObject( "users" );

        if( path.equals( "me" ) || path.equals( "fql" ) )
        {
            String me = sData.getJSONObject( "tokens" ).optString( String.valueOf( params.get( "access_token" ) ), null );
            if( me == null )
            {
                throw new IllegalArgumentException( "Invalid OAuth access token." );
            }
            if( path.equals( "me" ) )
            {
                // /me gives only id and name, whatever fields the request asks for; the Graph API
                // returns the fields named in its fields parameter.
                return new JSONObject( ).put( "id", me ).put( "name", users.getJSONObject( me ).getString( "name" ) );
            }
            String query = params.get( "q" );
            // Of the FQL statement, only the text is_app_user = 1 or is_app_user = 0, spaces
            // included, is looked at. FQL itself evaluated the whole statement, with its other
            // conditions, ordering and limits. Here every matching friend comes back, sorted by
            // name with spaces removed.
            Integer appUser = query.contains( "is_app_user = 1" ) ? Integer.valueOf( 1 ) : query.contains( "is_app_user = 0" ) ? Integer.valueOf( 0 ) : null;
            List<JSONObject> friends = new ArrayList<>( );
            JSONArray ids = users.getJSONObject( me ).getJSONArray( "friends" );
            for( int i = 0; i < ids.length( ); i++ )
            {
                JSONObject friend = users.getJSONObject( ids.getString( i ) );
                if( appUser == null || friend.getInt( "is_app_user" ) == appUser )
                {
                    friends.add( new JSONObject( ).put( "name", friend.getString( "name" ) ).put( "uid", ids.getString( i ) ) );
                }
            }
            friends.sort( ( a, b ) -> a.optString( "name" ).replace( " ", "" ).compareTo( b.optString( "name" ).replace( " ", "" ) ) );
            // The rows as a bare array, as FQL gave them: the form that the SDK's
            // Response.getGraphObjectList, which Facebook.StartGettingFriendsList reads, takes.
            return new JSONArray( friends );
        }

        JSONObject object = sData.getJSONObject( "objects" ).optJSONObject( path );
        if( object == null )
        {
            throw new IllegalArgumentException( "Unsupported get request. Object with ID '" + path + "' does not exist." );
        }
        return object;
    }
}
