/*
 * Drives a video creative's playback milestones into VAST trackers, the listener registry and an
 * optional OMID media-events session. loadAdData picks the ad config, stores adData, hooks a
 * device volume observer and creates vastOmidSession when verifications exist; the other methods
 * read those values. trackProgress shows the icon once playback reaches its offset and hides it
 * after offset plus duration, posting the view work to the main looper. Each OMID call is wrapped
 * in try/catch, so an OMID exception is only logged and the surrounding tracker and registry
 * events still happen.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.internal.ListenerRegistry.AdEvent

internal abstract class VideoAdController(
    view: VideoPlayerView,
    context: Context
) : CreativeController(
    view,
    context
) {

    var videoStarted = false

    /**
     * Once true, this controller never shows or view-tracks the icon again; later progress calls
     * only check whether it should be hidden.
     */
    private var iconShown = false

    var vastOmidSession: VastOmidSession? = null

    var progressListener: ProgressListener? = null

    var isAdPaused = false

    /**
     * position is compared directly with the icon's offset and duration, so all three must use the
     * same unit. Example: offset 5000 and duration 3000 show the icon at the first position of
     * 5000 or more, and post a hide at every position of 8000 or more.
     */
    protected fun trackProgress(position: Int) {
        val contentProgress = position 

        // Check icon events.
        val iconData = adData.iconConfig 
        if (iconData != null) {
            if (!iconShown) {
                // Before the offset the method returns, so nothing else in it runs for that call.
                val tooEarly = contentProgress < iconData.offset 
                if (tooEarly) {
                    return
                }
                iconShown = true

                // Show and track icon; the icon view is created once and cached on the resource.
                val showIconAd = {
                    val resource = iconData.iconResource
                    var iconView = resource.view as VastIconView?
                    if (iconView == null) {
                        iconView = VastIconView(context, resource, StringPointForwarder(IconClickHandler(this)))
                        resource.view = iconView
                    }
                    view.showIcon(iconView)
                }
                
                // Showing happens later on the main thread, while the view trackers below are
                // dispatched at once from the calling thread.
                Handler(Looper.getMainLooper()).post(showIconAd)
                
                Tracker.EventDispatcher.dispatchEvents(
                    iconData.viewTrackers, 
                    iconData.adData
                )
            } else {
                val offsetSecs = iconData.offset 
                val durationSecs = iconData.duration 
                // A duration of -1 means no end time, so the icon stays visible.
                if (durationSecs != -1) {
                    val endTime = offsetSecs + durationSecs 
                    val timeReached = contentProgress >= endTime 
                    if (timeReached) {
                        // Hide icon player.
                        val hideIconAd: () -> Unit = {
                            view.hideIcon()
                        }
                        // No flag records the hide, so one is posted on every progress call past
                        // the end time.
                        Handler(Looper.getMainLooper()).post(hideIconAd)
                    }
                }
            }
        }
    }

    /**
     * The OMID skipped event is sent after the parent's skip handling; any exception from it is
     * only logged.
     */
    override fun skip() {
        super.skip()

        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "skipped")
                    OmidVerifier.verify(adSession)
                    skipped()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * OMID receives volume 0 on mute here and volume 1 on unmute below; all other handling is in
     * the parent's methods.
     */
    override fun onMute() {
        super.onMute()

        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: true")
                    volumeChange(0F)
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    override fun onUnmute() {
        super.onUnmute()

        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: false")
                    volumeChange(1F)
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    open fun loadAdData(adData: VastAdData) {
        // adIdentifier is set first because the registry registration below uses it.
        adIdentifier = adData.adIdentifier 

        // Choose ad config based on screen size.
        val fullscreenAd = adData.adType == AdFormats.AdType.INTERSTITIAL || adData.adType == AdFormats.AdType.REWARDED 
        val configs = adData.adConfigs 
        // Fullscreen formats score each config against the screen's shorter and longer sides,
        // while other formats pass -1 for both. The highest score wins, the first one wins a tie,
        // and an empty list leaves adConfig null.
        val bestConfig = configs.maxByOrNull { config ->
            val shorterSide = if (fullscreenAd) ScreenSize.getShorterSide() else -1
            val longerSide = if (fullscreenAd) ScreenSize.getLongerSide() else -1
            config.score(shorterSide, longerSide)
        }
        adConfig = bestConfig

        // Choose icon ad.
        iconConfig = adData.iconConfig 

        // Choose VPAID ad.
        val vpaidConfig = adData.vpaidConfig 
        // vpaidView becomes null when the ad has no VPAID config; together with a null media URL,
        // that leads to the failure branch below.
        vpaidView = vpaidConfig?.vpaidView

        // Update ad data.
        this.adData = adData

        // With neither a media URL nor a VPAID view, no volume observer is registered. The OMID
        // session is still created below.
        if (adData.mediaUrl == null && vpaidView == null) {
            reportShowFailure(ErrorMessage.MEDIA_URL_AND_VPAID_MISSING.message)
        } else {
            // Add content observer to notify device volume.
            val registered = synchronized(ListenerRegistry.listeners) {
                // The handler is registered only if no registry entry already refers to it by
                // identity, so reloading does not register it twice.
                ListenerRegistry.listeners.any { it.value.any { it2 -> it2.get() === showFailureHandler } }
            }
            if (!registered) {
                ListenerRegistry.register(showFailureHandler, adIdentifier)
            }
            // The callback writes the new state into adData as read at call time and calls onMute
            // or onUnmute only on an actual change.
            settingsContentObserver = VolumeObserver(Handler(Looper.getMainLooper())).apply {
                onVolumeChanged = { isMuted: Boolean ->
                    val currentAdData = this@VideoAdController.adData
                    if (currentAdData.muted != isMuted) {
                        currentAdData.muted = isMuted
                        if (isMuted) {
                            this@VideoAdController.onMute()
                        } else {
                            this@VideoAdController.onUnmute()
                        }
                    }
                }
                // Inside apply, muted resolves to the observer's own value; this first call
                // applies it at once instead of waiting for a settings change.
                onVolumeChanged!!(muted)
            }
            // Passing true also delivers changes to URIs below Settings.System.
            context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver)
        }
        
        // Initialize viewability manager.
        if (adData.verifications.isNotEmpty()) {
            // Without verifications vastOmidSession keeps its previous value, null unless set
            // earlier, and every OMID block in this class is then skipped.
            vastOmidSession = VastOmidSession(adData)
            omidSession = vastOmidSession
        }
    }

    open fun resumeAd() {
        clicked = false

        // Check current state on resume.
        val observer = settingsContentObserver

        // The device mute state is re-read on each resume and pushed through the observer callback
        // only when it differs from the observer's last value, so the observer and adData both
        // catch up.
        val outcome = VolumeObserver.isDeviceMuted()

        if (observer.muted != outcome) {
            observer.muted = outcome
            observer.onVolumeChanged?.invoke(outcome)
        }

        // The first resume opens the ad: AD_OPENED is dispatched and nothing is resumed yet.
        if (!opened) {
            opened = true
            ListenerRegistry.dispatchWithDefaults(adIdentifier, AdEvent.EventType.AD_OPENED)
            return
        }

        // After completion, resume sends neither resume trackers nor an OMID resume.
        if (!completed) {
            Tracker.EventDispatcher.dispatchEvents(adData.resumeEvents, adData, playhead)
        }

        if (!completed) {
            val omidSession = vastOmidSession 
            if (omidSession != null) {
                try {
                    omidSession.mediaEvents?.apply {
                        SdkLogger.debug("BMAS:OMID", "resume")
                        OmidVerifier.verify(adSession)
                        resume()
                    }
                } catch (e: Exception) {
                    SdkLogger.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    open fun pauseAd() {
        // As in resumeAd, a completed ad sends no pause trackers and no OMID pause; both use the
        // current playhead.
        if (!completed) {
            Tracker.EventDispatcher.dispatchEvents(adData.pauseEvents, adData, playhead)
        }

        if (!completed) {
            val omidSession = vastOmidSession 
            if (omidSession != null) {
                try {
                    omidSession.mediaEvents?.apply {
                        SdkLogger.debug("BMAS:OMID", "pause")
                        OmidVerifier.verify(adSession)
                        pause()
                    }
                } catch (e: Exception) {
                    SdkLogger.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    fun startVideo() {
        videoStarted = true

        // Only timed events at offset 0 are dispatched here, with a playhead of 0.
        val startOffsetEvents = adData.timedEvents.filter { it.offsetMs == 0 }
        Tracker.EventDispatcher.dispatchEvents(startOffsetEvents, adData, 0)

        val omidSession = vastOmidSession
        if (omidSession != null) {
            // The duration is divided by 1000 for OMID, so 2500 becomes 2.5. start_muted passes
            // 0.0 and unmuted passes 1.0.
            val startMuted = adData.muted
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "start")
                    start(duration.toFloat() / 1000, if (startMuted) 0.0F else 1.0F)
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }

        // AD_VIDEO_STARTED is dispatched after the OMID start, even if that call failed.
        ListenerRegistry.dispatchWithDefaults(adIdentifier, AdEvent.EventType.AD_VIDEO_STARTED)
    }

    /**
     * Listener for ad progress events.
     */
    internal fun interface ProgressListener {
        /**
         * Called back when ad progress changes.
         */
        fun onProgress(position: Int)
    }

    final override fun onAdCompleted() {
        super.onAdCompleted()

        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "complete")
                    OmidVerifier.verify(adSession)
                    complete()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }

        // Feeding the full duration into trackProgress runs the icon checks at the end position.
        // An icon not yet shown appears if its offset is within the duration, and a shown one is
        // hidden if its end time has passed.
        trackProgress(duration)
    }

    fun trackFirstQuartile() {
        // Events are picked by exact float equality with 0.25, so only events stored with exactly
        // that percentage fire; trackMidpoint and trackThirdQuartile do the same with 0.5 and
        // 0.75.
        val present = adData.progressEvents.filter { it.percentage == 0.25F}
        ProgressEvent.Utils.trackProgressEvents(present, adData, playhead)
        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "firstQuartile")
                    OmidVerifier.verify(adSession)
                    firstQuartile()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackMidpoint() {
        val present = adData.progressEvents.filter { it.percentage == 0.5F }
        ProgressEvent.Utils.trackProgressEvents(present, adData, playhead)
        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "midpoint")
                    OmidVerifier.verify(adSession)
                    midpoint()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackThirdQuartile() {
        val present = adData.progressEvents.filter { it.percentage == 0.75F }
        ProgressEvent.Utils.trackProgressEvents(present, adData, playhead)
        val omidSession = vastOmidSession 
        if (omidSession != null) {
            try {
                omidSession.mediaEvents?.apply {
                    SdkLogger.debug("BMAS:OMID", "thirdQuartile")
                    OmidVerifier.verify(adSession)
                    thirdQuartile()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }
}
