package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import com.eltetor.mobileadssdk.common.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.x0

/**
 * Base tracking event. `content` and `label` are fixed at construction; `fired` is the only state
 * that changes.
 */
internal open class Tracker constructor(
    val content: String,
    val label: String? = null,
    val repeatable: Boolean = false
) {

    /**
     * Set when a job is first launched for this event. It is never reset, so a non-repeatable
     * event fires at most once per instance.
     */
    private var fired = false

    companion object EventDispatcher {
        fun List<Tracker>.dispatchEvents(
            vastAdData: AdData2,
            duration: Int? = null,
            playbackPosition: Int = 0,
            error: VastError? = null,
            vastPointF: Point? = null
        ) {
            // `any()` is false on an empty list, so `this[0]` below is only reached when the list
            // has an element.
            val hasUnfiredEvents = any { e -> !e.fired }
            if (hasUnfiredEvents) {
                val firstEvent = this[0]
                // Only the first event's label is logged, with the error code appended when one is
                // given (e.g. label "error" with code 400 gives "error 400").
                val trackingText = firstEvent.label.orEmpty().let {
                    error?.let { e -> "$it ${e.code}" } ?: it
                }
                // Time-offset events are logged with a "progress: " prefix.
                val trackEventText = if (firstEvent is TimeOffsetEvent) {
                    "progress: $trackingText"
                } else {
                    trackingText
                }
                Logger2.debug(
                    "BMAS:VAST_EVENTS",
                    trackEventText
                )
            }
            // These values are read once before the loop, so every event in this call reports the
            // same ad data and screen size.
            val trackingId = vastAdData.trackingId
            val eventUrl = vastAdData.eventUrl
            // Only interstitials count as fullscreen, while both interstitial and rewarded ads
            // count as autoplay.
            val isFullscreen = vastAdData.adType == AdType.INTERSTITIAL
            val isAutoPlay = vastAdData.adType == AdType.INTERSTITIAL || vastAdData.adType == AdType.REWARDED
            val isVideoMuted = vastAdData.videoMuted
            val adId = vastAdData.adId
            val shorterSide = ScreenSize.getShorterSide()
            val longerSide = ScreenSize.getLongerSide()

            // Events that already fired are skipped unless they are repeatable.
            forEach { event ->
                if (event.fired && !event.repeatable) return@forEach
                // The flag is set before the job launches, so a second call arriving before the
                // request finishes does not fire the event again.
                event.fired = true
                // Each event gets its own scope and `launch` returns at once. This method does not
                // wait for requests, and they may finish in any order.
                CoroutineScope(x0.b()).launch {
                    VastTrackingJob(
                        event,
                        trackingId,
                        eventUrl,
                        duration,
                        adId,
                        isFullscreen,
                        isAutoPlay,
                        isVideoMuted,
                        shorterSide,
                        longerSide,
                        playbackPosition,
                        error,
                        vastPointF
                    ).getJob()
                }
            }
        }

        /**
         * Same firing rules as `dispatchEvents`, but the caller supplies each value directly and
         * no click point is sent.
         */
        fun List<Tracker>.fireEvents(
            trackingId: String? = null,
            eventUrl: String? = null,
            duration: Int? = null,
            adId: String? = null,
            isFullscreen: Boolean? = null,
            isAutoPlay: Boolean? = null,
            isVideoMuted: Boolean? = null,
            shorterSide: Int? = null,
            longerSide: Int? = null,
            playbackPosition: Int = 0,
            error: VastError? = null
        ) {
            forEach { event ->
                if (event.fired && !event.repeatable) return@forEach
                event.fired = true
                CoroutineScope(x0.b()).launch {
                    VastTrackingJob(
                        event,
                        trackingId,
                        eventUrl,
                        duration,
                        adId,
                        isFullscreen,
                        isAutoPlay,
                        isVideoMuted,
                        shorterSide,
                        longerSide,
                        playbackPosition,
                        error,
                        null
                    ).getJob()
                }
            }
        }


    }
}
