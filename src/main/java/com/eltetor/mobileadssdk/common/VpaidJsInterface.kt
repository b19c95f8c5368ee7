/*
 * Bridges VPAID ad events raised by JavaScript in a WebView to a Kotlin listener: each
 * @JavascriptInterface method logs the event name at debug level and forwards the event and its
 * arguments to eventListener. Every forward sits in a try/catch that turns any Exception into a
 * warning log, so a failing listener does not propagate back into the script's call.
 * VpaidEventListener supplies defaults for subclasses to override: some callbacks do nothing and
 * the rest throw, and the bridge catches and logs those throws.
 */
package com.eltetor.mobileadssdk.common

import android.webkit.JavascriptInterface

class VpaidJsInterface(val eventListener: VpaidEventListener) {

    /**
     * adError, adLoaded, adSkipped, adStarted, adStopped and handshakeVersion are no-ops; the
     * other eleven callbacks throw NullPointerException. A subclass that leaves one of those
     * unoverridden therefore gets a warning log each time that event fires.
     */
    open class VpaidEventListener {
        /**
         * url and id arrive as converted from JavaScript and can be null, so overrides must accept
         * null.
         */
        open fun adClickThru(url: String?, id: String?, playerHandles: Boolean) {
            throw NullPointerException()
        }

        open fun adDurationChange(duration: Int) {
            throw NullPointerException()
        }

        open fun adError(message: String?) {}

        open fun adImpression() {
            throw NullPointerException()
        }

        open fun adLoaded() {}

        open fun adPaused() {
            throw NullPointerException()
        }

        open fun adPlaying() {
            throw NullPointerException()
        }

        open fun adSkipped() {}

        open fun adStarted() {}

        open fun adStopped() {}

        open fun adVideoComplete() {
            throw NullPointerException()
        }

        open fun adVideoFirstQuartile() {
            throw NullPointerException()
        }

        open fun adVideoMidpoint() {
            throw NullPointerException()
        }

        open fun adVideoStart() {
            throw NullPointerException()
        }

        open fun adVideoThirdQuartile() {
            throw NullPointerException()
        }

        /**
         * The volume is passed through exactly as the page sent it, with no range check.
         */
        open fun adVolumeChange(volume: Int) {
            throw NullPointerException()
        }

        /**
         * Receives the VPAID version from the page's handshake, possibly null; the default ignores
         * it.
         */
        open fun handshakeVersion(version: String?) {}
    }

    /**
     * The WebView calls these methods on a background thread, not the main thread, so listener
     * code that touches views must switch threads itself.
     */
    @JavascriptInterface
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        try {
            // Following SdkLogger, this debug line reaches Logcat only when minLevel is DEBUG or
            // lower, and reaches Datadog only under FULL.
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdClickThru")
            eventListener.adClickThru(url, id, playerHandles)
        } catch (e: Exception) {
            // The warning reaches Datadog under the INFO and FULL remote levels. Because the try
            // covers the log call too, a failure there is caught as well.
            SdkLogger.warn("BMAS", "onAdClickThru", e)
        }
    }

    @JavascriptInterface
    fun onAdDurationChange(duration: Int) {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdDurationChange")
            eventListener.adDurationChange(duration)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdDurationChange", e)
        }
    }

    @JavascriptInterface
    fun onAdError(message: String?) {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdError")
            // The error text goes only to the listener; Logcat records just the event name.
            eventListener.adError(message)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdError", e)
        }
    }

    @JavascriptInterface
    fun onAdImpression() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdImpression")
            // With the default listener this call throws, and the throw ends up as the warning
            // below.
            eventListener.adImpression()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdImpression", e)
        }
    }

    @JavascriptInterface
    fun onAdLoaded() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdLoaded")
            // The default adLoaded does nothing, so this call fails only if an override throws.
            eventListener.adLoaded()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdLoaded", e)
        }
    }

    @JavascriptInterface
    fun onAdPaused() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdPaused")
            eventListener.adPaused()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdPaused", e)
        }
    }

    @JavascriptInterface
    fun onAdPlaying() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdPlaying")
            eventListener.adPlaying()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdPlaying", e)
        }
    }

    @JavascriptInterface
    fun onAdSkipped() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdSkipped")
            eventListener.adSkipped()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdSkipped", e)
        }
    }

    @JavascriptInterface
    fun onAdStarted() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdStarted")
            eventListener.adStarted()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdStarted", e)
        }
    }

    @JavascriptInterface
    fun onAdStopped() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdStopped")
            eventListener.adStopped()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdStopped", e)
        }
    }

    @JavascriptInterface
    fun onAdVideoComplete() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVideoComplete")
            eventListener.adVideoComplete()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVideoComplete", e)
        }
    }

    @JavascriptInterface
    fun onAdVideoFirstQuartile() {
        try {
            // The debug text says onAdVideoQuartile, while a failure is logged as
            // onAdVideoFirstQuartile.
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVideoQuartile")
            eventListener.adVideoFirstQuartile()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVideoFirstQuartile", e)
        }
    }

    @JavascriptInterface
    fun onAdVideoMidpoint() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVideoMidpoint")
            eventListener.adVideoMidpoint()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVideoMidpoint", e)
        }
    }

    @JavascriptInterface
    fun onAdVideoStart() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVideoStart")
            eventListener.adVideoStart()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVideoStart", e)
        }
    }

    @JavascriptInterface
    fun onAdVideoThirdQuartile() {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVideoThirdQuartile")
            eventListener.adVideoThirdQuartile()
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVideoThirdQuartile", e)
        }
    }

    @JavascriptInterface
    fun onAdVolumeChange(volume: Int) {
        try {
            // Only this event puts its argument in the debug message, for example
            // "onAdVolumeChange 50".
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onAdVolumeChange $volume")
            eventListener.adVolumeChange(volume)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onAdVolumeChange", e)
        }
    }

    @JavascriptInterface
    fun onHandshakeVersion(version: String?) {
        try {
            SdkLogger.debug("BMAS:VPAID_EVENTS", "onHandshakeVersion")
            // handshakeVersion's default is a no-op, so a warning here comes only from an
            // override.
            eventListener.handshakeVersion(version)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", "onHandshakeVersion", e)
        }
    }
}
