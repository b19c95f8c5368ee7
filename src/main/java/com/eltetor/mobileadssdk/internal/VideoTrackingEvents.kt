/*
 * Reads pause, resume, skip, mute and unmute tracking events through the parent parser while the
 * object is being constructed.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal abstract class VideoTrackingEvents(trackingEventsNode: Node) : TrackingEventsParser(trackingEventsNode) {

    val pauseEvents = parseTrackingEvents("pause", true)

    val resumeEvents = parseTrackingEvents("resume", true)

    /**
     * Skip is the only event parsed without passing true.
     */
    val skipEvents: ArrayList<Tracker> = parseTrackingEvents("skip")

    val muteEvents = parseTrackingEvents("mute", true)

    val unmuteEvents = parseTrackingEvents("unmute", true)
}
