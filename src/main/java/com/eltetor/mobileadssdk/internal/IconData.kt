package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

/**
 * IconData class to store data for an icon resource
 */
internal class IconData(iconNode: Node) {

    /**
     * A non-integer attribute makes toInt throw. A missing attribute gives null.
     */
    val width = iconNode.attribute("width")?.toInt()

    val height = iconNode.attribute("height")?.toInt()

    val xPosition = iconNode.attribute("xPosition")

    val yPosition = iconNode.attribute("yPosition")

    val apiFramework = iconNode.attribute("apiFramework")

    /**
     * Offset and duration are null when the attribute is absent.
     */
    val offset = iconNode.attribute("offset")?.let { VastTimeUtils.parseVastTime(it) }

    val duration = iconNode.attribute("duration")?.let { VastTimeUtils.parseVastTime(it) }

    val iconResource = VastResource(iconNode)

    /**
     * An absent IconClicks element gives an empty list. Nodes without text are dropped.
     */
    val iconClicks = iconNode.child("IconClicks")?.children("IconClickTracking")?.mapNotNull { node ->
        node.text()?.let { Tracker(it, "iconClick", repeatable = true) }
    } ?: emptyList()

    val clickThroughUrl = iconNode.child("IconClicks")?.child("IconClickThrough")?.text()

    val viewTrackers = iconNode.children("IconViewTracking").mapNotNull { node ->
        node.text()?.let { Tracker(it, "iconView") }
    }

}
