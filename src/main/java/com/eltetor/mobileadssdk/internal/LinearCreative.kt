/*
 * Parses a VAST Linear node into its tracking events, click-through URL, click trackers, media
 * files, icons, ad parameters and duration, and keeps the universal ad id it is given. Lists fall
 * back to empty and optional values to null when their child element is missing.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class LinearCreative(linearNode: Node, val universalAdId: String?) {
    val trackingEvents = linearNode.findChild("TrackingEvents")?.let { LinearTrackingEvents(it) }
    val clickThrough =
        linearNode
            .findChild("VideoClicks")
            ?.findChild("ClickThrough")
            ?.getText()
    /**
     * Each ClickTracking text becomes a repeatable tracker labelled click, and elements without
     * text are dropped.
     */
    val clickTrackers: List<Tracker> =
        linearNode
            .findChild("VideoClicks")
            ?.findChildren("ClickTracking")
            ?.mapNotNull { it.getText()?.let { Tracker(content = it, label = "click", repeatable = true) } } ?: emptyList()

    init {
        // skip offset is read but not stored
        linearNode.getAttribute("skipoffset")
    }

    val mediaFiles: List<MediaFile> = linearNode.findChild("MediaFiles")?.findChildren("MediaFile")?.map { MediaFile(it) } ?: emptyList()
    val icons: List<IconData> = linearNode.findChild("Icons")?.findChildren("Icon")?.map { IconData(it) } ?: emptyList()
    val adParameters: String? = linearNode.findChild("AdParameters")?.getText()

    val duration: Int? = linearNode.findChild("Duration")?.getText()?.let { VastTimeUtils.parseVastTime(it) }
}
