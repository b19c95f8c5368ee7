package com.eltetor.mobileadssdk.internal

import java.util.LinkedHashSet

/**
 * Contains various data from parsing of a VAST ad tree.
 */
internal class VastAdData : AdFormats() {
    // ad data
    var clickUrl: String? = null
    /**
     * The tracker lists are typed as Any, so readers must know what each element holds.
     */
    val errorTrackers = ArrayList<Any>()
    val impressionTrackers = ArrayList<Any>()
    val clickTrackers = ArrayList<Any?>()
    var adTitle: String? = null
    var mediaUrl: String? = null
    var vpaidConfig: VpaidConfig? = null

    // tracking events
    val startTrackers = ArrayList<Any?>()
    val progressTrackers = ArrayList<Any?>()
    val pauseTrackers = ArrayList<Any?>()
    val resumeTrackers = ArrayList<Any?>()
    val skipTrackers = ArrayList<Any>()
    val muteTrackers = ArrayList<Any>()
    val unmuteTrackers = ArrayList<Any?>()
    val companionTrackers = ArrayList<Any?>()
    val verificationTrackers = ArrayList<Any>()

    // resolved
    val mediaFiles = ArrayList<Any?>()
    var creative: AdData? = null
    /**
     * Keeps insertion order and ignores an event that is added a second time.
     */
    val trackedEvents = LinkedHashSet<Any?>()
    val verifications = mutableListOf<Any>()
}
