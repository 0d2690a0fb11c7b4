/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.widget;

/** Told when the player's toolbar is shown or hidden. */
public interface ValvoroPlayerToolbarListener
{
    void show( );

    void hide( );
}
