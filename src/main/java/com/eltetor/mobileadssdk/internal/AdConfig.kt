package com.eltetor.mobileadssdk.internal

/**
 * A companion ad (the end card) resolved from VAST: its size, resource, click-through, click and
 * creativeView trackers, and the ad it belongs to.
 */
internal class AdConfig(
    val width: Int,
    val height: Int,
    val companionResource: CompanionResource,
    val clickUrl: String?,
    clickTrackingEvents: List<Tracker>,
    completionTrackingEvents: List<Tracker>,
    val adData: VastAdData
) {
    val clickTrackingEvents = ArrayList(clickTrackingEvents)
    val completionTrackingEvents = ArrayList(completionTrackingEvents)

    /**
     * How well the companion fits a landscape screen: higher is better, 0 when the sides are unknown.
     */
    fun score(shorterSide: Int, longerSide: Int): Double =
        if (shorterSide <= 0 || longerSide <= 0) 0.0
        else 1.0 / (1.0 + MediaMimeTypes.aspectDeviation(longerSide, shorterSide, width, height))
}
