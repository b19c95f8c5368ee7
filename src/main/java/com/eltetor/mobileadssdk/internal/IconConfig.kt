package com.eltetor.mobileadssdk.internal

/**
 * Resolved icon data: when it shows (offset and duration in ms, -1 when unknown), its resource,
 * click and view trackers, click-through and the VAST ad data it belongs to.
 */
internal class IconConfig(
    val offset: Int,
    val duration: Int,
    val iconResource: IconResource,
    val clickTrackers: List<Tracker>,
    val clickThroughUrl: String?,
    val viewTrackers: List<Tracker>,
    val adData: VastAdData,
)
