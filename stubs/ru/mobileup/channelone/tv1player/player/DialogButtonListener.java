/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player;

/** The buttons of the player's error dialog. */
public interface DialogButtonListener
{
    void onPositivePressed( );

    void onNegativePressed( );

    void onCancelPressed( );
}
