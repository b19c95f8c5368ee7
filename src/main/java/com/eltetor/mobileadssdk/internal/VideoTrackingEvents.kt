package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

/**
 * Each list is parsed once, at construction, from the given TrackingEvents node.
 */
internal abstract class VideoTrackingEvents(trackingEventsNode: Node) : TrackingEventsParser(trackingEventsNode) {

    val pauseEvents = parseTrackers("pause", true)

    val resumeEvents = parseTrackers("resume", true)

    val skipEvents: ArrayList<Tracker> = parseSingle("skip")

    val muteEvents = parseTrackers("mute", true)

    val unmuteEvents = parseTrackers("unmute", true)
}
