package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger

/**
 *  A progress event.
 *  @property percentage The progress of the ad, as a fraction between 0 and 1.
 */
internal class ProgressEvent : Tracker, Comparable<ProgressEvent> {
    val percentage: Float

    /**
     *  Creates a progress event.
     *  @param content The url of the tracker, or empty url.
     *  @param percentage The progress of the ad, as a fraction between 0 and 1.
     *  @param repeatable Whether the event may fire more than once.
     */
    constructor(content: String, percentage: Float, repeatable: Boolean) : super(
        content,
        repeatable = repeatable
    ) {
        this.percentage = percentage
    }

    constructor(url: String, percentage: Float) : this(url, percentage, false)

    /**
     * No tracker URL, only a progress point.
     */
    constructor(percentage: Float) : super("") {
        this.percentage = percentage
    }

    /**
     * Ordering uses percentage alone, so two events at the same point with different URLs compare
     * as equal.
     */
    override fun compareTo(other: ProgressEvent): Int {
        return percentage.compareTo(other.percentage)
    }

    override fun toString(): String {
        // A percentage of 0.25 prints as "25.0%: url".
        return "${percentage * 100}%: $content"
    }

    /**
     * Utility companion object.
     */
    companion object Utils {

        /**
         * Parses a percentage expressed as a string to a normalized float between 0 and 1.
         * @param percentage The percentage expressed as a string.
         * @return The same percentage, as a float, divided by 100.
         */
        fun parsePercentage(percentage: String): Float = percentage.replace("%", "").toFloat() / 100.0f

        /**
         * The whole string must match: "0%" to "99%" (one or two digits, so "05%" passes) or
         * "100%". "5.5%", "101%" and padded values are rejected.
         */
        fun isProgressValue(progressValue: String): Boolean = (progressValue.matches("""((\d{1,2})|(100))%""".toRegex()))

        fun trackProgressEvents(
            events: List<ProgressEvent>,
            vastAdData: VastAdData,
            duration: Int?
        ) = with(events) {
            // any on an empty list is false, so this[0] is never read when the list is empty.
            if (any { !it.fired }) {
                // Only the first element names the log line. The quartile names appear only for
                // exact float matches.
                val percentage = this[0].percentage
                SdkLogger.debug(
                    "BMAS:VAST_EVENTS",
                    when (percentage) {
                        0.25f -> "firstQuartile"
                        0.5f -> "midpoint"
                        0.75f -> "thirdQuartile"
                        else -> "progress: ${percentage * 100}%"
                    }
                )
            }
            Tracker.EventDispatcher.dispatchEvents(this, vastAdData, duration)
        }
    }
}
