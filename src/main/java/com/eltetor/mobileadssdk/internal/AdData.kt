package com.eltetor.mobileadssdk.internal

/**
 * Resolved creative data: size, resource, click and view trackers and the VAST ad data it belongs to.
 */
internal class AdData(
    val width: Int,
    val height: Int,
    val vastResource: IconResource,
    val clickTrackers: List<TrackingEvent>,
    val adId: String?,
    val viewTrackers: ArrayList<TrackingEvent>,
    val parentVastAdData: VastAdData,
)
