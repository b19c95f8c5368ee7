package com.eltetor.mobileadssdk.internal

/**
 * Contains various data from parsing of a VAST ad tree.
 */
internal class VastAdData : AdFormats() {
    // ad data
    /**
     * Registry key of the AdController that loaded this ad; -1 until it is set.
     */
    var adIdentifier: Int = -1
    var adServingId: String? = null
    var universalAdId: String? = null
    var clickUrl: String? = null
    var mediaUrl: String? = null
    var vpaidConfig: VpaidConfig? = null
    var duration: Int? = null
    var muted = false
    var iconConfig: IconConfig? = null
    val adConfigs = ArrayList<AdConfig>()
    val verifications = ArrayList<AdVerification>()

    // tracking events
    val errorTrackers = ArrayList<Tracker>()
    val impressionEvents = ArrayList<Tracker>()
    val clickTrackers = ArrayList<Tracker>()
    val trackEvents = ArrayList<Tracker>()
    val timedEvents = ArrayList<TimeOffsetEvent>()
    val progressEvents = ArrayList<ProgressEvent>()
    val pauseEvents = ArrayList<Tracker>()
    val resumeEvents = ArrayList<Tracker>()
    val skipEvents = ArrayList<Tracker>()
    val muteEvents = ArrayList<Tracker>()
    val unmuteEvents = ArrayList<Tracker>()
    val completeEvents = ArrayList<Tracker>()
    val closeEvents = ArrayList<Tracker>()
}
