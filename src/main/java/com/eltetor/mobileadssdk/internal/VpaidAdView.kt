/*
 * Hosts a VPAID creative in a web view and drives it through a state machine. An HTML player page
 * is loaded from a raw resource, and when it finishes, loadVpaid is called with the creative URL.
 * JS bridge events then advance the state: handshake "2.0" triggers initAd, adLoaded moves to
 * AD_LOADED, and transitionState(AD_STARTED) calls startAd and arms a 2 s timeout. adStarted
 * cancels that timeout and moves to AD_PLAYING, which starts a 200 ms poller that reports elapsed
 * milliseconds. Failures go to failListener and end in finish, which tears the view down once.
 * Control methods post their JS calls to the main thread.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.RawResourceIds
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.common.VpaidJsInterface
import org.json.JSONObject

/**
 * web view class to embed vpaid ad
 * set initial html content to load vpaid
 * [vpaidData] configs to play vpaid
 */
@SuppressLint("ViewConstructor")
internal class VpaidAdView(
    context: Context,
    private val vpaidData: VpaidConfig,
    private val adIdentifier: Int
) : AdWebView(context) {

    /**
     * Notified when the vpaid ad fails.
     */
    internal interface VpaidFailListener {
        /**
         * Called for failures after start was requested, such as adError from AD_STARTED on, the
         * start timeout, and starting a playing or stopped ad.
         */
        fun onVpaidError(message: String)
        /**
         * Called for failures before start, such as the page load timeout, an unsupported
         * handshake version, or adError in earlier states.
         */
        fun onVpaidFailure(message: String)
    }

    /**
     * Starts at AD_CREATED and is changed only inside transitionState.
     */
    private var state = VpaidState.AD_CREATED

    private val startTimeoutHandler = Handler(Looper.getMainLooper())
    private val startTimeoutRunnable = Runnable { onStartTimeout() }
    private val pollHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 200 ms while state is AD_PLAYING.
     */
    private val poller: Runnable = RemainingTimePoller()
    /**
     * Stays null until adDurationChange or getAdDuration sets it. Until then the poller reports no
     * progress.
     */
    private var durationMs: Int? = null
    /**
     * Receives elapsed playback time in milliseconds. It is a no-op by default.
     */
    internal var progressCallback: (Int) -> Unit = {}

    private var failListener: VpaidFailListener? = null
    private var eventListener: VpaidJsInterface.VpaidEventListener? = null

    /**
     * Receives events from the JS bridge and forwards each one to eventListener if it is set.
     * Loaded, started, stopped and error also update state.
     */
    private val vpaidEventCallback = object : VpaidJsInterface.VpaidEventListener() {

        override fun adLoaded() {
            transitionState(VpaidState.AD_LOADED)
            eventListener?.adLoaded()
        }

        override fun adStarted() {
            startTimeoutHandler.removeCallbacks(startTimeoutRunnable)
            // This succeeds only from AD_STARTED. From AD_CREATED or AD_LOADED it is treated as
            // the creative starting by itself, and the view finishes.
            transitionState(VpaidState.AD_PLAYING)
            eventListener?.adStarted()
        }

        override fun adError(message: String?) {
            pollHandler.removeCallbacks(poller)
            // Compares VpaidState declaration order, so any state declared at or after AD_STARTED
            // counts as started.
            if (state.ordinal >= VpaidState.AD_STARTED.ordinal) {
                // toString() on a null message gives the text "null".
                failListener?.onVpaidError(message.toString())
            } else {
                failListener?.onVpaidFailure(message.toString())
            }
            eventListener?.adError(message)
            finish()
        }

        // The elvis operator makes each expression body evaluate to Unit when no listener is set.
        override fun adImpression() = eventListener?.adImpression() ?: Unit
        override fun adVideoStart() = eventListener?.adVideoStart() ?: Unit
        override fun adVideoFirstQuartile() = eventListener?.adVideoFirstQuartile() ?: Unit
        override fun adVideoMidpoint() = eventListener?.adVideoMidpoint() ?: Unit
        override fun adVideoThirdQuartile() = eventListener?.adVideoThirdQuartile() ?: Unit


        override fun adVideoComplete() {
            eventListener?.adVideoComplete()
        }

        override fun adClickThru(url: String?, id: String?, playerHandles: Boolean) =
            eventListener?.adClickThru(url, id, playerHandles) ?: Unit

        override fun adDurationChange(duration: Int) {
            // JS bridge delivers duration in seconds
            durationMs = (duration * 1000f).toInt()
            // durationMs was assigned on the line above, so it is non-null here.
            eventListener?.adDurationChange(durationMs!!)
        }

        override fun adPaused() = eventListener?.adPaused() ?: Unit
        override fun adPlaying() = eventListener?.adPlaying() ?: Unit
        override fun adSkipped() = eventListener?.adSkipped() ?: Unit
        override fun adStopped() {
            transitionState(VpaidState.AD_STOPPED)
            eventListener?.adStopped()
        }

        override fun adVolumeChange(volume: Int) =
            eventListener?.adVolumeChange(volume) ?: Unit

        override fun handshakeVersion(version: String?) {
            eventListener?.handshakeVersion(version)
            // Bridge callbacks arrive off the main thread. Posting lets handshake call loadUrl on
            // the thread WebView requires.
            Handler(Looper.getMainLooper()).post { handshake(version.toString()) }
        }
    }

    /**
     * Parse html string and set it to web view
     */
    init {
        // Registered under the same name that destroyView removes.
        addJavascriptInterface(
            VpaidJsInterface(vpaidEventCallback),
            "VpaidJsInterface"
        )

        addWebViewClient(VpaidWebViewClient())

        val html = context.resources
            .openRawResource(RawResourceIds.VPAID_PLAYER)
            .bufferedReader()
            .use { it.readText() }

        loadHtmlData(html)

        layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Reports the timeout as a failure with PAGE_LOAD_TIMEOUT_MS formatted into the message,
        // then finishes.
        setOnLoadTimeoutListener {
            failListener?.onVpaidFailure(ErrorMessage.PAGE_LOADING_TIMED_OUT.format(PAGE_LOAD_TIMEOUT_MS))
            finish()
        }
    }

    private inner class VpaidWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            SdkLogger.debug("BMAS:WEB_VIEW", "onPageFinished, $url")
            // Only the player page's own URL triggers loadVpaid, so loads of other URLs do not
            // load the creative again.
            if (url == baseUrl) {
                loadUrl("javascript:loadVpaid(\"${vpaidData.vpaidUrl}\");")
            }
        }
    }

    /**
     * Handle vpaid state changes.
     * Only play vpaid when ad is loaded and started from web view
     */
    internal fun transitionState(newState: VpaidState) {
        // Allowed moves are CREATED to LOADED, LOADED to STARTED, STARTED to PLAYING and PLAYING
        // to STOPPED. A move to AD_PLAYING from CREATED or LOADED, or to AD_STARTED from PLAYING
        // or STOPPED, reports a failure and finishes. Any other pair is only logged as INVALID and
        // leaves state unchanged.
        when (state) {
            VpaidState.AD_CREATED -> when (newState) {
                VpaidState.AD_LOADED -> {
                    logStateChange(newState, TransitionResult.SUCCESS)
                    state = VpaidState.AD_LOADED
                    // Notifies listeners registered for adIdentifier that the ad has loaded.
                    ListenerRegistry.dispatchWithDefaults(
                        adIdentifier,
                        ListenerRegistry.AdEvent.EventType.AD_LOADED
                    )
                }
                VpaidState.AD_PLAYING -> {
                    logStateChange(newState, TransitionResult.ERROR)
                    failListener?.onVpaidFailure(ErrorMessage.VPAID_AUTO_START_ERROR.message)
                    finish()
                }
                else -> logStateChange(newState, TransitionResult.INVALID)
            }

            VpaidState.AD_LOADED -> when (newState) {
                VpaidState.AD_STARTED -> {
                    logStateChange(newState, TransitionResult.SUCCESS)
                    state = VpaidState.AD_STARTED
                    startAd()
                }
                VpaidState.AD_PLAYING -> {
                    logStateChange(newState, TransitionResult.ERROR)
                    failListener?.onVpaidError(ErrorMessage.VPAID_AUTO_START_ERROR.message)
                    finish()
                }
                else -> logStateChange(newState, TransitionResult.INVALID)
            }

            VpaidState.AD_STARTED -> when (newState) {
                VpaidState.AD_PLAYING -> {
                    logStateChange(newState, TransitionResult.SUCCESS)
                    state = VpaidState.AD_PLAYING
                    pollHandler.post(poller)
                }
                else -> logStateChange(newState, TransitionResult.INVALID)
            }

            VpaidState.AD_PLAYING -> when (newState) {
                VpaidState.AD_STARTED -> {
                    logStateChange(newState, TransitionResult.ERROR)
                    failListener?.onVpaidError(ErrorMessage.CANNOT_STARTED_STARTED_VPAID.message)
                    finish()
                }
                VpaidState.AD_STOPPED -> {
                    logStateChange(newState, TransitionResult.SUCCESS)
                    state = VpaidState.AD_STOPPED
                    pollHandler.removeCallbacks(poller)
                }
                else -> logStateChange(newState, TransitionResult.INVALID)
            }

            VpaidState.AD_STOPPED -> when (newState) {
                VpaidState.AD_STARTED -> {
                    logStateChange(newState, TransitionResult.ERROR)
                    failListener?.onVpaidError(ErrorMessage.CANNOT_SHOW_STOPPED_VAPID.message)
                    finish()
                }
                else -> {
                    logStateChange(newState, TransitionResult.INVALID)
                }
            }
        }
    }

    /**
     * Every call comes before state is reassigned, so the message shows the old and new state, for
     * example "label AD_CREATED -> AD_LOADED".
     */
    private fun logStateChange(newState: VpaidState, result: TransitionResult) {
        SdkLogger.log(
            result.logLevel,
            tag = "BMAS:VPAID_STATE",
            msg = "${result.label} ${state.name} -> ${newState.name}"
        )
    }

    /**
     * get ad duration from video
     */
    internal fun getAdDuration(callback: (Int) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            evaluateJavascript("vpaidAd.getAdDuration();") {
                // The result arrives JSON-encoded. "12.5" becomes 12500 ms, while non-numeric text
                // such as "null" gives no callback at all.
                runCatching { it.toFloat() }.getOrNull()?.let { seconds ->
                    val ms = (seconds * 1000).toInt()
                    durationMs = ms
                    callback(ms)
                }
            }
        }
    }

    internal fun canSkip(callback: (Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            evaluateJavascript("canSkip();") {
                // Anything other than the JSON boolean true, including null or an error, yields
                // false.
                callback(it == "true")
            }
        }
    }


    internal fun pauseAd() {
        Handler(Looper.getMainLooper()).post {
            loadUrl("javascript:pauseAd();")
        }
    }

    internal fun resumeAd() {
        Handler(Looper.getMainLooper()).post {
            loadUrl("javascript:resumeAd();")
        }
    }

    internal fun skipAd() {
        Handler(Looper.getMainLooper()).post {
            loadUrl("javascript:skipAd();")
        }
    }

    internal fun stopAd() {
        Handler(Looper.getMainLooper()).post {
            loadUrl("javascript:stopAd();")
        }
    }

    internal fun startAd() {
        Handler(Looper.getMainLooper()).post {
            loadUrl("javascript:startAd();")
            // The timeout is armed right after startAd is sent. adStarted or finish cancels it.
            startTimeoutHandler.postDelayed(startTimeoutRunnable, VPAID_START_TIMEOUT_MS)
        }
    }

    private fun onStartTimeout() {
        failListener?.onVpaidError(ErrorMessage.VPAID_START_TIMED_OUT.format(VPAID_START_TIMEOUT_MS))
        finish()
    }

    private fun setAdVolumeJs(volume: Int) {
        loadUrl("javascript:setAdVolume($volume);")
    }

    fun setAdVolume(volume: Int) {
        Handler(Looper.getMainLooper()).post { setAdVolumeJs(volume) }
    }

    fun setVpaidEventListener(listener: VpaidJsInterface.VpaidEventListener) {
        this.eventListener = listener
    }

    fun setVpaidFailListener(listener: VpaidFailListener) {
        this.failListener = listener
    }

    internal var finished = false
        private set

    internal fun finish() {
        // Many paths (adError, timeouts, bad transitions, handshake) call finish, and this guard
        // makes repeat calls do nothing.
        if (finished) return
        finished = true
        startTimeoutHandler.removeCallbacks(startTimeoutRunnable)
        // stopAd and destroyView are both posted to the main looper in that order. The stop script
        // is therefore sent before the web view is destroyed.
        stopAd()
        Handler(Looper.getMainLooper()).post { destroyView() }
    }

    private fun destroyView() {
        (parent as ViewGroup?)?.removeView(this)
        removeJavascriptInterface("VpaidJsInterface")
        destroy()
    }

    private fun handshake(version: String) {
        // Only the exact string "2.0" is accepted. "2.0.1" or "null" goes to onVpaidFailure.
        if (version == "2.0") {
            // Width is always the shorter screen side and height the longer, so the creative gets
            // portrait dimensions in either orientation.
            val width = DimensionUtil.pxToDp(ScreenSize.getShorterSide())
            val height = DimensionUtil.pxToDp(ScreenSize.getLongerSide())
            // Quoted as a JSON string, so quotes, backslashes and line breaks stay in the literal
            val creativeData = JSONObject.quote(vpaidData.adParameters ?: "")
            loadUrl("javascript:initAd($width, $height, $creativeData);")
        } else {
            failListener?.onVpaidFailure(ErrorMessage.UNSUPPORTED_VPAID_VERSION.format(version))
            finish()
        }
    }

    private companion object {
        const val VPAID_START_TIMEOUT_MS = 2000L
        const val PAGE_LOAD_TIMEOUT_MS = 10000L
    }

    private inner class RemainingTimePoller : Runnable {
        override fun run() {
            // Returning without re-posting ends the polling loop once the ad leaves AD_PLAYING.
            if (state != VpaidState.AD_PLAYING) return
            evaluateJavascript("vpaidAd.getAdRemainingTime();") { result ->
                val total = durationMs
                if (total != null) {
                    val remaining = runCatching { result.toFloat() }.getOrNull()
                    if (remaining != null) {
                        // For example, a total of 30000 ms and a remaining time of "12.5" give
                        // 30000 - 12500 = 17500 ms elapsed.
                        val elapsedMs = total - (remaining * 1000).toInt()
                        progressCallback(elapsedMs)
                    }
                }
                // The next poll is scheduled inside the callback, after each result arrives.
                // Polling continues even when the duration is unknown or parsing fails.
                pollHandler.postDelayed(this, 200)
            }
        }
    }

}
