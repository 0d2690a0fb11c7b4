/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player;

import android.app.Application;

public final class ValvoroSDK
{
    private static Application sApplication;

    private ValvoroSDK( )
    {
    }

    public static void init( Application application )
    {
        sApplication = application;
    }
}
