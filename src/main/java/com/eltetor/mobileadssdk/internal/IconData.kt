/*
 * Reads one icon element of a VAST document into fields at construction: width and height as
 * integers, offset and duration through VastTimeUtils, the resource, the click-through URL, and
 * the click and view trackers.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

/**
 * IconData class to store data for an icon resource
 */
internal class IconData(iconNode: Node) {

    val width = iconNode.getAttribute("width")?.toInt()

    val height = iconNode.getAttribute("height")?.toInt()

    val xPosition = iconNode.getAttribute("xPosition")

    val yPosition = iconNode.getAttribute("yPosition")

    val apiFramework = iconNode.getAttribute("apiFramework")

    val offset = iconNode.getAttribute("offset")?.let { VastTimeUtils.parseVastTime(it) }

    val duration = iconNode.getAttribute("duration")?.let { VastTimeUtils.parseVastTime(it) }

    val iconResource = VastResource(iconNode)

    /**
     * Click trackers are repeatable and nodes without text are dropped; with no IconClicks element
     * the list is empty.
     */
    val iconClicks = iconNode.findChild("IconClicks")?.findChildren("IconClickTracking")?.mapNotNull { node ->
        node.getText()?.let { Tracker(it, "iconClick", repeatable = true) }
    } ?: emptyList()

    val clickThroughUrl = iconNode.findChild("IconClicks")?.findChild("IconClickThrough")?.getText()

    val viewTrackers = iconNode.findChildren("IconViewTracking").mapNotNull { node ->
        node.getText()?.let { Tracker(it, "iconView") }
    }

}
