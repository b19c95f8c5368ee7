/*
 * Drives a VPAID creative through the shared VideoAdController flow. loadAdData connects the
 * creative: its progress callback updates the playhead and trackers, its event and failure
 * listeners report back here, and its reported duration is stored. Mute, finish, skip, pause and
 * resume are then passed on to the creative or tracked in the paused flag.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper

internal class VpaidAdController(view: VideoPlayerView, context: Context) : VideoAdController(view, context) {

    var vpaidCreative: VpaidAdView? = null

    var pausedByCreative = false
    var pauseRequested = false
    var startRequested = false
    var resumeRequested = false

    override fun onMute() {
        super.onMute()
        // Volume is only 0 or 1, so unmuting restores full volume.
        vpaidCreative?.setAdVolume(0)
    }

    override fun onUnmute() {
        super.onUnmute()
        vpaidCreative?.setAdVolume(1)
    }

    override fun finish() {
        // The creative is finished before the base finish runs.
        vpaidCreative?.finish()
        super.finish()
    }

    override fun loadAdData(adData: VastAdData) {
        super.loadAdData(adData)

        // Without a VPAID view, a show failure is reported and no callbacks are set. vpaidCreative
        // then stays null, and later calls on it do nothing.
        val creative = vpaidView
        if (creative == null) {
            reportShowFailure(ErrorMessage.VPAID_IS_NULL.message)
            return
        }

        creative.apply {

            // set the vpaid, track and get the duration
            progressCallback = { positionMs ->
                playhead = positionMs

                trackProgress(positionMs)

                if (this@VpaidAdController.adData.adType === AdFormats.AdType.INTERSTITIAL && positionMs >= 5000) {
                    // As in PlayerAdController, interstitials signal completion on each update
                    // from 5000 ms onward.
                    completionListener?.onCompleted()
                }

                progressListener?.onProgress(positionMs)
            }

            setVpaidEventListener(vpaidEventListener)

            // An error is reported as a show failure and a failure as a load-failed event. Both
            // send error trackers with the VPAID error code and the current playhead.
            setVpaidFailListener(object : VpaidAdView.VpaidFailListener {
                override fun onVpaidError(error: String) {
                    reportShowFailure(error)
                    Tracker.dispatchEvents(adData.errorTrackers, adData, playhead, errorCode = VastError.VPAID_ERROR)
                }

                override fun onVpaidFailure(error: String) {
                    ListenerRegistry.dispatchWithDefaults(
                        adIdentifier,
                        ListenerRegistry.AdEvent.EventType.AD_LOAD_FAILED,
                        error
                    )
                    Tracker.dispatchEvents(adData.errorTrackers, adData, playhead, errorCode = VastError.VPAID_ERROR)
                }
            })

            // The duration arrives by callback, so it may be set after loadAdData returns.
            getAdDuration {
                duration = it
            }

            vpaidCreative = this
        }
    }

    /**
     * Created during construction, before loadAdData registers it with the creative.
     */
    val vpaidEventListener = PlayerJsCallback(this)

    override fun skip() {
        super.skip()

        // A skippable creative is skipped. Otherwise it is finished and closed as in PlayerAdController.
        vpaidCreative?.canSkip { skip ->
            if (skip) {
                vpaidCreative?.skipAd()
            } else {
                vpaidCreative?.finish()
                adConfig?.let {
                    Handler(Looper.getMainLooper()).post {
                        view.showEndCard()
                    }
                    Tracker.dispatchEvents(it.completionTrackingEvents, it.adData)
                } ?: finish()
            }
        }
    }

    override fun pauseAd() {
        // Unlike PlayerAdController, there is no state guard: the base pause runs on every call.
        super.pauseAd()
        isAdPaused = true
    }

    override fun resumeAd() {
        super.resumeAd()
        isAdPaused = false
    }

}
