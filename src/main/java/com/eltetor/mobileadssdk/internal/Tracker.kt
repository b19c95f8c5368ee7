/*
 * Represents one tracking entry and sends batches of them. dispatchEvents writes one log line when
 * some tracker is still pending. It then gathers the ad's identifiers, media URL, type, mute state
 * and screen size from the creative and passes them to fireEvents. fireEvents launches one
 * VastTrackingJob per eligible tracker on the IO dispatcher and returns without waiting. The
 * per-tracker fired flag carries over between calls and decides whether a non-repeatable tracker
 * is sent again.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import com.eltetor.mobileadssdk.common.SdkLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal open class Tracker constructor(
    val content: String,
    val label: String? = null,
    val repeatable: Boolean = false
) {

    /**
     * Set when the job is launched, whatever the job's outcome. A non-repeatable tracker is
     * skipped on every later call once this is true.
     */
    var fired = false

    companion object EventDispatcher {
        fun dispatchEvents(
            trackingEvents: List<Tracker>,
            creative: VastAdData,
            playhead: Int? = null,
            reasonCode: Int = 0,
            errorCode: VastError? = null,
            point: Point? = null
        ) = with(trackingEvents) {
            // any returns false for an empty list, so this[0] is reached only when the list has an
            // element. The log line is built from the first tracker even if that one has already
            // fired.
            val hasUnfiredEvents = any { e -> !e.fired }
            if (hasUnfiredEvents) {
                val firstEvent = this[0]
                // A label "error" with an error code of 400 gives "error 400". A null label with
                // that code gives " 400". Without an error code the text is the label, or empty.
                val trackingText = firstEvent.label.orEmpty().let {
                    errorCode?.let { e -> "$it ${e.code}" } ?: it
                }
                // Trackers of type TimeOffsetEvent get a "progress: " prefix in the log.
                val trackEventText = if (firstEvent is TimeOffsetEvent) {
                    "progress: $trackingText"
                } else {
                    trackingText
                }
                SdkLogger.debug(
                    "BMAS:VAST_EVENTS",
                    trackEventText
                )
            }
            // These values are read once before the loop, so every event in this call reports the
            // same ad data and screen size. Only interstitials count as skippable, while both
            // interstitial and rewarded ads count as fullscreen.
            fireEvents(
                universalAdId = creative.universalAdId,
                adServingId = creative.adServingId,
                playhead = playhead,
                assetUri = creative.mediaUrl,
                skippable = creative.adType == AdFormats.AdType.INTERSTITIAL,
                fullscreen = creative.adType == AdFormats.AdType.INTERSTITIAL || creative.adType == AdFormats.AdType.REWARDED,
                muted = creative.muted,
                width = ScreenSize.getShorterSide(),
                height = ScreenSize.getLongerSide(),
                reasonCode = reasonCode,
                errorCode = errorCode,
                point = point
            )
        }

        /**
         * The firing rules of `dispatchEvents`, with each macro value supplied by the caller.
         */
        fun List<Tracker>.fireEvents(
            universalAdId: String? = null,
            adServingId: String? = null,
            playhead: Int? = null,
            assetUri: String? = null,
            skippable: Boolean? = null,
            fullscreen: Boolean? = null,
            muted: Boolean? = null,
            width: Int? = null,
            height: Int? = null,
            reasonCode: Int = 0,
            errorCode: VastError? = null,
            point: Point? = null
        ) {
            // Each tracker gets its own new CoroutineScope that is not tied to any lifecycle, so
            // sends run in parallel and may finish in any order.
            forEach { event ->
                if (event.fired && !event.repeatable) return@forEach
                // The flag is set before launching, so a later call that comes before the job runs
                // still skips a non-repeatable tracker.
                event.fired = true
                CoroutineScope(Dispatchers.IO).launch {
                    VastTrackingJob(
                        event,
                        universalAdId,
                        adServingId,
                        playhead,
                        assetUri,
                        skippable,
                        fullscreen,
                        muted,
                        width,
                        height,
                        reasonCode,
                        errorCode,
                        point
                    ).run()
                }
            }
        }


    }
}
