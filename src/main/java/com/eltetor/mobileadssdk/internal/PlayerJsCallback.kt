package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.VpaidJsInterface

/**
 * Implementation of VPAID event callback interface, binds with [VpaidAdController]
 * and handles all callback events
 */
internal class PlayerJsCallback(private val owner: VpaidAdController)
    : VpaidJsInterface.VpaidEventListener() {

    /**
     * Forwarded as is; no guard here stops a repeated impression from reaching onImpression.
     */
    override fun adImpression() = owner.trackImpression()

    override fun adVolumeChange(volume: Int) {
        // Only a volume of exactly 0 counts as muted; any other value is unmuted.
        val muted = volume == 0
        // The mute callbacks fire only when the muted state actually flips, so repeated volume
        // events at the same level stay silent.
        if (owner.adData.muted != muted) {
            owner.adData.muted = muted
            if (muted) owner.onMute()
            else owner.onUnmute()
        }
    }

    override fun adDurationChange(duration: Int) {
        owner.duration = duration
    }

    override fun adVideoStart() = owner.startVideo()

    override fun adVideoFirstQuartile() = owner.trackFirstQuartile()

    override fun adVideoMidpoint() = owner.trackMidpoint()

    override fun adVideoThirdQuartile() = owner.trackThirdQuartile()

    override fun adVideoComplete() {
        // self ending video ad
        if (!owner.completed) {
            // Setting the flag before onAdCompleted makes completion fire at most once, however
            // often the player reports it.
            owner.completed = true
            owner.onAdCompleted()
        }
    }

    override fun adPaused() {
        // A pause the activity asked for clears its pending pauseRequested flag; the activity
        // already ran pauseAd. A pause of the creative's own sets pausedByCreative and runs pauseAd.
        if (owner.pauseRequested) {
            owner.pauseRequested = false
        } else {
            owner.pausedByCreative = true
            owner.pauseAd()
        }
    }

    override fun adPlaying() {
        // Mirrors adPaused: a play the activity asked for clears its pending resumeRequested flag.
        if (owner.resumeRequested) {
            owner.resumeRequested = false
        } else {
            owner.pausedByCreative = false
            owner.resumeAd()
        }
    }

    /**
     * The creative ended after a skip: the ad closes.
     */
    override fun adSkipped() = owner.finish()

    override fun adClickThru(url: String?, label: String?, userInitiated: Boolean) {
        // Only the first click is tracked, reported and handled; later clicks are ignored.
        if (!owner.clicked) {
            owner.clicked = true
            val clickUrl = url ?: owner.adData.clickUrl // if url was null, use saved url
            val adData = owner.adData
            // Tracking and the click report happen before openClickUrl opens the URL.
            Tracker.dispatchEvents(adData.clickTrackers, adData, owner.playhead)
            ListenerRegistry.dispatchWithDefaults(owner.adIdentifier, ListenerRegistry.AdEvent.EventType.AD_CLICKED)
            owner.openClickUrl(clickUrl)
        }
    }
}
