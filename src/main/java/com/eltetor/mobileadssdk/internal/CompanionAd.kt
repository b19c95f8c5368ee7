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
        // A non-numeric width or height throws NumberFormatException out of the constructor. A
        // missing attribute gives null.
        this.width = XmlNodes.attr(companionNode, "width")?.toInt()
        this.height = XmlNodes.attr(companionNode, "height")?.toInt()
        this.resources = VastResource(companionNode)
        this.clickThroughUrl = XmlNodes.child(companionNode, "CompanionClickThrough")?.let(XmlNodes::text)
        // Click-tracking nodes with no text are dropped.
        this.clickTrackings = XmlNodes.children(companionNode, "CompanionClickTracking")
            .mapNotNull { item: Node ->
                XmlNodes.text(item)
                    ?.let { Tracker(it, "companionClick", true) }
            }
        this.trackingEvents = XmlNodes.child(companionNode, "TrackingEvents")
            ?.let(::CreativeTrackingEvents)
        XmlNodes.attr(companionNode, "adSlotID")
        // True when at least one of the static, HTML or iframe resources is non-empty.
        this.hasResource = !resources.getStaticResource().isNullOrEmpty() || !resources.getHtmlResource().isNullOrEmpty() || !resources.getIframeResource().isNullOrEmpty()
    }
}
