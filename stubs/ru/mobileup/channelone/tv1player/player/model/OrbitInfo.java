/*
 * Stand-in for the Valvoro player SDK, which no registry serves: only the members that
 * VideoPlayerValvoro uses. It renders no video.
 */
package ru.mobileup.channelone.tv1player.player.model;

/** The broadcast orbit that ValvoroTVPlayerListener.onOrbitChanged reports. */
public class OrbitInfo
{
}
