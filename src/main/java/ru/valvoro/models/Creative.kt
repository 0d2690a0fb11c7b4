/*
 * Builds a Linear creative from the Linear child of a VAST XML node. Media files are parsed and
 * then filtered so that only those with a non-blank URL on an allowed host remain. Tracking
 * events, click URLs, duration, skip offset and ad parameters are read beside them. The VPAID,
 * MRAID and video flags are derived from the filtered file list. Linear instances can later absorb
 * another Linear's tracking events and clicks through plusAssign.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

sealed class Creative {

    companion object {

        fun createFromXml(
            vastUrl: String,
            parentNode: Node,
            allowedAdvertDomains: List<String>
        ): Linear? {
            // A node without a Linear child yields null rather than an empty creative.
            val node = parentNode.atXPath("Linear") ?: return null
            val trackingEvents = mutableListOf<TrackingEvent>()
            // define parsed recursively instance properties
            val mediaFiles = node.xpath("MediaFiles/MediaFile")
                .map { MediaFile.createFromXml(it) }
                .filter { it.url.isNotBlank() }
                .filter {
                    // A file is dropped when its URL has no host, when its host is not allowed, or
                    // when parsing or the domain check throws.
                    try {
                        NetworkManager.isDomainAllowed(
                            Uri.parse(it.url)?.host ?: return@filter false, allowedAdvertDomains
                        )
                    } catch (e: Exception) {
                        false
                    }
                }
                .toMutableList()
            val videoClicks = mutableListOf<VideoClick>()
            // A missing Duration gives 0.0, which also turns any percentage skip offset into 0.0.
            val duration = node.atXPath("Duration")?.text()?.timeInterval() ?: 0.0
            // add recursively parsed items
            trackingEvents += node.xpath("TrackingEvents/Tracking").mapNotNull { TrackingEvent.createFromXml(it) }
            videoClicks += node.xpath("VideoClicks/*").map { VideoClick.createFromXml(it) }
            // A missing skipoffset attribute becomes an empty string and takes the non-percent
            // branch below.
            val offsetValue = node.attributes.getNamedItem("skipoffset")?.text() ?: ""
            val skipOffset: Double? = if (offsetValue.contains("%")) {
                val offsetPercent =
                    offsetValue.replace("%", "").toDouble()
                offsetPercent / 100.0 * duration
            } else {
                offsetValue.timeInterval()
            }
            val adParameters = node.atXPath("AdParameters")?.text() ?: ""
            return Linear(
                vastUrl = vastUrl,
                trackingEvents = trackingEvents,
                mediaFiles = mediaFiles,
                videoClicks = videoClicks,
                duration = duration,
                adParameters = adParameters,
                hasVPAID = mediaFiles.any { it.fileType == FileType.VPAID },
                hasMRAID = mediaFiles.any { it.fileType == FileType.MRAID },
                hasVideo = mediaFiles.any { it.fileType == FileType.VIDEO },
                skipOffset = skipOffset
            )
        }
    }

    class Linear(
        val vastUrl: String,
        val trackingEvents: MutableList<TrackingEvent>,
        val mediaFiles: List<MediaFile>,
        val videoClicks: MutableList<VideoClick>,
        val duration: Double,
        val adParameters: String,
        val hasVPAID: Boolean,
        val hasMRAID: Boolean,
        val hasVideo: Boolean,
        val skipOffset: Double?
    ) : Creative() {
        /**
         * Accepts Any and silently ignores non-Linear arguments. It appends the other creative's
         * tracking events and video clicks into this instance's mutable lists, while media files,
         * duration, flags and skip offset stay as they were.
         */
        operator fun plusAssign(other: Any) {
            if (other !is Linear) return
            trackingEvents += other.trackingEvents
            videoClicks += other.videoClicks
        }
    }
}
