package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.VpaidJsInterface

/**
 * Implementation of VPAID event callback interface, binds with [VpaidAdView2]
 * and handles all callback events
 */
internal class PlayerJsCallback(private val owner: VpaidAdView2)
    : VpaidJsInterface.VpaidEventListener() {

    /**
     * Forwarded as is; no guard here stops a repeated impression from reaching onImpression.
     */
    override fun adImpression() = owner.onImpression()

    override fun adVolumeChange(volume: Int) {
        // Only a volume of exactly 0 counts as muted; any other value is unmuted.
        val muted = volume == 0
        // The mute callbacks fire only when the muted state actually flips, so repeated volume
        // events at the same level stay silent.
        if (owner.getAdData().muted != muted) {
            owner.getAdData().muted = muted
            if (muted) owner.onMuted()
            else owner.onUnmuted()
        }
    }

    override fun adDurationChange(duration: Int) {
        owner.duration = duration
    }

    override fun adVideoStart() = owner.onVideoStart()

    override fun adVideoFirstQuartile() = owner.onFirstQuartile()

    override fun adVideoMidpoint() = owner.onMidpoint()

    override fun adVideoThirdQuartile() = owner.onThirdQuartile()

    override fun adVideoComplete() {
        // self ending video ad
        if (!owner.isCompleted) {
            // Setting the flag before onComplete makes completion fire at most once, however often
            // the player reports it.
            owner.isCompleted = true
            owner.onComplete()
        }
    }

    override fun adPaused() {
        // A pause clears a pending isFinished flag instead of setting isStarted; onPaused runs
        // either way.
        if (owner.isFinished) {
            owner.isFinished = false
        } else {
            owner.isStarted = true
        }
        owner.onPaused()
    }

    override fun adPlaying() {
        // Mirrors adPaused: a play clears a pending isSkipped flag instead of clearing isStarted.
        if (owner.isSkipped) {
            owner.isSkipped = false
        } else {
            owner.isStarted = false
        }
        owner.onResumed()
    }

    override fun adClickThru(url: String?, label: String?, userInitiated: Boolean) {
        val owner: AdPresenter2 = this.owner
        // Only the first click is tracked, reported and handled; later clicks are ignored.
        if (!owner.clicked) {
            owner.clicked = true
            val clickUrl = url ?: owner.getAdData().clickThroughUrl // if url was null, use saved url
            val adData = owner.getAdData()
            // Tracking and the click report happen before handleClick opens the URL.
            adData.tracker.track(adData, owner.position)
            AdEventReporter.report(owner.eventContext, AdEventReporter.Event.Type.AD_CLICKED)
            owner.handleClick(clickUrl)
        }
    }
}
