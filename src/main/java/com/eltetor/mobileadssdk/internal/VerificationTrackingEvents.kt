/*
 * Collects the "verificationNotExecuted" trackers from a verification's tracking events node.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VerificationTrackingEvents(trackingEventsNode: Node) :
    TrackingEventsParser(trackingEventsNode) {

    val notExecutedTrackers: List<Tracker> = parseTrackingEvents("verificationNotExecuted")
}
