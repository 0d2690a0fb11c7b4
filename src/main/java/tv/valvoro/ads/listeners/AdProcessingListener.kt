/*
 * Open listener of ad-processing callbacks, each with an empty default body, so subclasses
 * override only the events they handle.
 */
package tv.valvoro.ads.listeners

import android.view.KeyEvent
import tv.valvoro.ads.entries.AdData

open class AdProcessingListener {
    open fun onGotWrapperAd(ad: AdData) {}

    open fun onGotErrorWhileUnwrap(ad: AdData, error: Throwable) {}
    open fun onGotNoBannerWhileUnwrap(ad: AdData) {}
    open fun onTrackingFailed(ad: AdData) {}

    open fun onStartPlayingAd(ad: AdData) {}
    open fun onEndPlayingAd(ad: AdData) {}
    open fun onCreativeLoaded(ad: AdData) {}

    open fun onEndProcessingAd(ad: AdData) {}

    /**
     * Key presses arrive here too, and the event may be null.
     */
    open fun onKeyPressed(keyCode: Int, event: KeyEvent?) {}
}
