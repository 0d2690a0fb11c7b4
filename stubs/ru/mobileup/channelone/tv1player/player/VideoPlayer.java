/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

/** The player's states, error codes and content types, and its state listener. */
public final class VideoPlayer
{
    private VideoPlayer( )
    {
    }

    /** Each state is one object, reached as INSTANCE. */
    public abstract static class State
    {
        private State( )
        {
        }

        @Override
        public String toString( )
        {
            return getClass( ).getSimpleName( );
        }

        public static final class NULL extends State
        {
            public static final NULL INSTANCE = new NULL( );
        }

        public static final class PREPARING extends State
        {
            public static final PREPARING INSTANCE = new PREPARING( );
        }

        public static final class PREPARED extends State
        {
            public static final PREPARED INSTANCE = new PREPARED( );
        }

        public static final class STARTED extends State
        {
            public static final STARTED INSTANCE = new STARTED( );
        }

        public static final class PAUSED extends State
        {
            public static final PAUSED INSTANCE = new PAUSED( );
        }

        public static final class STOPPED extends State
        {
            public static final STOPPED INSTANCE = new STOPPED( );
        }
    }

    public enum ErrorCode
    {
        REMOTE_CONFIG_ERROR
    }

    public enum ContentType
    {
        LIVE
    }

    public interface OnStateChangedListener
    {
        void onStateChanged( State state, ContentType contentType );
    }
}
