package com.belnevel.mediaapp;

import androidx.media3.exoplayer.dash.manifest.DashManifestParser;

/**
 * The manifest parser for YouTube DASH streams: media3's DashManifestParser under the name
 * ExoPlayerProxy uses.
 */
class LiveDashManifestParser extends DashManifestParser
{
}
