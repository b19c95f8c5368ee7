/*
 * Collects the creativeView trackers from a tracking-events XML node once, when the object is
 * built.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class CreativeTrackingEvents(trackingEventsNode: Node) : TrackingEventsParser(trackingEventsNode) {
    val creativeViewEvents: ArrayList<Tracker> = parseTrackingEvents("creativeView")
}
