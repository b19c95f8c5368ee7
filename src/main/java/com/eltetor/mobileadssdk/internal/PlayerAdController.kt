/*
 * Drives a VAST video ad played through a media3 PlayerView on top of the shared VideoAdController
 * flow. createPlayerView builds the view, wires tap-to-click, starts the OMID session and sends
 * its loaded event, then creates the player controller, whose callbacks report errors, position,
 * end and duration back here. Position updates arrive in onProgress, which moves the playhead and
 * fires due time and percentage trackers. createPlayerView reads adData.mediaUrl with a non-null
 * assertion, so it throws when the ad has no media URL; loadAdData only reports a show failure in
 * that case.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.media3.ui.PlayerView
import com.eltetor.mobileadssdk.common.SdkLogger
import org.json.JSONException
import org.json.JSONObject

internal class PlayerAdController(view: VideoPlayerView, context: Context) : VideoAdController(view, context) {
    var playerController: VideoPlayerController? = null

    /**
     * pauseAd ignores requests while this is false.
     */
    var isStarted = false
    var firstQuartileTracked = false
    var midpointTracked = false
    var thirdQuartileTracked = false

    /**
     * Muting zeroes the player's volume and the one kept for a rebuilt player; unmuting restores both to 1.
     */
    override fun onMute() {
        super.onMute()
        playerController?.run {
            player?.volume = 0f
            volume = 0f
        }
    }

    override fun onUnmute() {
        super.onUnmute()
        playerController?.run {
            player?.volume = 1f
            volume = 1f
        }
    }

    override fun loadAdData(adData: VastAdData) {
        super.loadAdData(adData)
        // A missing media URL is only reported; the method still returns normally after the base
        // load.
        if (adData.mediaUrl == null) {
            reportShowFailure(ErrorMessage.MEDIA_URL_MISSING.message)
        }
    }

    override fun skip() {
        super.skip()
        // Progress polling stops and the view pauses before the player is released, with position
        // and item index saved on the controller first. Nulling player makes later player?.volume
        // calls do nothing.
        playerController?.run {
            handler.removeCallbacks(progressRunnable)
            playerView.onPause()
            try {
                player?.let {
                    playbackPosition = it.currentPosition
                    currentMediaItemIndex = it.currentMediaItemIndex
                    it.release()
                }
                player = null
            } catch (e: Exception) {
                handler.removeCallbacks(progressRunnable)
                onError(e)
            }
        }

        // With an ad config, the end card is shown on the main thread and completion trackers
        // fire. Without one, the ad is simply finished.
        adConfig?.let {
            Handler(Looper.getMainLooper()).post { view.showEndCard() }
            Tracker.dispatchEvents(it.completionTrackingEvents, it.adData)
        } ?: finish()
    }

    override fun pauseAd() {
        // Pausing is ignored when the ad is already paused or hasn't started, so the base pause
        // runs once per pause.
        if (isAdPaused || !isStarted) return
        isAdPaused = true
        super.pauseAd()
    }

    override fun resumeAd() {
        // The first resume opens the ad; later ones only resume a paused ad.
        if (opened && !isAdPaused) return
        isAdPaused = false
        super.resumeAd()
    }

    fun onProgress(positionMs: Int) {
        // The playhead is stored first, so trackers fired during this update, and taps after it,
        // carry the current position.
        playhead = positionMs
        trackProgress(positionMs)

        // Interstitials signal completion on every progress update from 5000 ms onward, not just
        // once.
        if (adData.adType === AdFormats.AdType.INTERSTITIAL && positionMs >= 5000) {
            completionListener?.onCompleted()
        }

        progressListener?.onProgress(positionMs)

        // Until the duration is known (-1), no trackers fire, time-based ones included.
        if (duration == -1) return

        val data = adData
        if (positionMs >= 0 && duration >= 0) {
            val position = TimeOffsetEvent(positionMs)
            // Fires each unfired time event at or before the position. For example, at 5200 ms an
            // event at 5000 ms fires, while one at 10000 ms waits.
            Tracker.dispatchEvents(
                data.timedEvents.filter { it.offsetMs <= position.offsetMs && !it.fired },
                data,
                positionMs
            )
            // The position becomes a fraction of the duration and is compared with event
            // percentages. For example, 7500 ms of 30000 ms gives 0.25, which fires first-quartile
            // events.
            val percent = ProgressEvent(positionMs.toFloat() / duration)
            ProgressEvent.Utils.trackProgressEvents(
                data.progressEvents.filter { it.percentage.compareTo(percent.percentage) <= 0 && !it.fired },
                data,
                positionMs
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun createPlayerView(): View {
        val playerView = PlayerView(context).apply {
            useController = false
        }

        // Tap detector for the video
        val detector = createTapDetector(playerView.context) { xy ->
            if (!clicked) {
                // Only the first tap sends click trackers with the tap point, dispatches the click
                // event and opens the click URL.
                clicked = true
                val clickUrl = adData.clickUrl
                Tracker.dispatchEvents(adData.clickTrackers, adData, playhead, point = xy)
                ListenerRegistry.dispatchWithDefaults(adIdentifier, ListenerRegistry.AdEvent.EventType.AD_CLICKED)
                openClickUrl(clickUrl)
                playerView.performClick()
            }
        }

        // Every touch goes to the tap detector, and its result says whether the touch was
        // consumed.
        playerView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

        playerView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // Each OMID step has its own try, so a failure in registering the view doesn't stop start
        // or the loaded event.
        omidSession?.apply {
            try {
                adSession?.let {
                    SdkLogger.verbose("BMAS:OMID", "registerAdView")
                    it.registerAdView(playerView)
                }
            } catch (ex: Exception) {
                SdkLogger.logException(ex, "BMAS:OMID", ex)
            }

            try {
                adSession?.let {
                    SdkLogger.verbose("BMAS:OMID", "start")
                    it.start()
                }
            } catch (ex: Exception) {
                SdkLogger.logException(ex, "BMAS:OMID", ex)
            }

            val autoPlay = adData.adType === AdFormats.AdType.INTERSTITIAL
            try {
                val position = VastPosition.STANDALONE
                adEvents?.apply {
                    SdkLogger.verbose("BMAS:OMID", "loaded")

                    OmidPreconditions.checkSession(adSession)
                    if (!adSession.isNativeAdSession) {
                        throw IllegalStateException(
                            "Impression event is not expected from the Native AdSession"
                        )
                    }

                    val session = adSession
                    // The loaded event carries skippable false, autoPlay true only for
                    // interstitials, and the standalone position.
                    val properties = JSONObject()
                    try {
                        properties.put("skippable", false)
                        properties.put("autoPlay", autoPlay)
                        properties.put("position", position)
                    } catch (e: JSONException) {
                        OmidLogger.logError("VastProperties: JSON error", e)
                    }
                    // The loaded event may go out once per session. The flag is set only after the
                    // bridge call, so a throw there leaves it unset.
                    if (session.loadedEventSent) {
                        throw IllegalStateException("Loaded event can only be sent once")
                    }
                    OmidJsBridge.callJs(session.statePublisher.webView, "publishLoadedEvent", properties)
                    session.loadedEventSent = true
                }
            } catch (e: Exception) {
                SdkLogger.logException(e, "BMAS:OMID", e)
            }
        }

        // The player controller is created last. Its four callbacks route errors, position, end
        // and duration back to this controller.
        playerController = VideoPlayerController(playerView, adData.mediaUrl!!).apply {
            onError = MediaErrorHandler(this@PlayerAdController)
            onPositionChanged = VideoProgressListener(this@PlayerAdController)
            onCompleted = PlaybackEndAction(this@PlayerAdController)
            onDuration = DurationListener(this@PlayerAdController)
        }
        return playerView
    }
}
