/*
 * Parses one VAST companion element into its size, resources, click-through URL, click trackers
 * and tracking events, all read once in init.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class CompanionAd(companionNode: Node) {
    val width: Int?
    val height: Int?
    val resources: VastResource
    val clickThroughUrl: String?
    val clickTrackings: List<Tracker>
    val trackingEvents: CreativeTrackingEvents?
    val hasResource: Boolean

    init {
        // A missing attribute gives null; non-numeric text makes toInt throw
        // NumberFormatException.
        this.width = XmlNodes.getAttribute(companionNode, "width")?.toInt()
        this.height = XmlNodes.getAttribute(companionNode, "height")?.toInt()
        this.resources = VastResource(companionNode)
        this.clickThroughUrl = XmlNodes.findChild(companionNode, "CompanionClickThrough")?.let(XmlNodes::getText)
        // Tracking elements without text are dropped; each remaining one becomes a Tracker for
        // companionClick.
        this.clickTrackings = XmlNodes.findChildren(companionNode, "CompanionClickTracking")
            .mapNotNull { item: Node ->
                XmlNodes.getText(item)
                    ?.let { Tracker(it, "companionClick", true) }
            }
        this.trackingEvents = XmlNodes.findChild(companionNode, "TrackingEvents")
            ?.let(::CreativeTrackingEvents)
        XmlNodes.getAttribute(companionNode, "adSlotID")
        // Empty strings count as absent, e.g. an empty static resource plus a non-empty HTML one
        // still gives true.
        this.hasResource = !resources.getStaticResource().isNullOrEmpty() || !resources.getHtmlResource().isNullOrEmpty() || !resources.getIframeResource().isNullOrEmpty()
    }
}
