/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player;

import android.app.Application;

public final class ValvoroSDK
{
    private ValvoroSDK( )
    {
    }

    /** The stand-in keeps no SDK-wide state. */
    public static void init( Application application )
    {
    }
}
