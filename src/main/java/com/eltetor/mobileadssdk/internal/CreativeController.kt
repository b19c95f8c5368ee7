/*
 * Base controller that turns ad playback and user actions into VAST tracker calls, OMID session
 * calls and ListenerRegistry events keyed by adIdentifier. State fields such as playhead, clicked,
 * companionFailed and skipped record what has happened and shape later calls. The companion view
 * and its click handler share the clicked flag, and a companion error sets companionFailed, which
 * later keeps onAdCompleted from showing the end card. release() tears down the show-failure
 * registration, the volume observer and the OMID session.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import com.eltetor.mobileadssdk.common.SdkLogger
import com.safedk.android.utils.Logger

internal abstract class CreativeController(val view: VideoPlayerView, val context: Context) {
    lateinit var adData: VastAdData
    lateinit var settingsContentObserver: VolumeObserver
    var adConfig: AdConfig? = null
    /**
     * Last known playback position, passed to most trackers; null until something assigns it.
     */
    var playhead: Int? = null
    /**
     * Set by the first companion click, so later clicks send no more trackers, events or URL
     * launches.
     */
    var clicked: Boolean = false
    var companionFailed = false
    /**
     * Tracking id used for every ListenerRegistry dispatch; stays -1 until assigned.
     */
    var adIdentifier: Int = -1
    var vpaidView: VpaidAdView? = null
    var iconConfig: IconConfig? = null
    var omidSession: AdSessionBase? = null
    var completed = false
    /**
     * Passed to the complete trackers, so they receive -1 if it was never set.
     */
    var duration = -1
    var skipped = false
    var finishListener: FinishListener? = null
    var completionListener: CompletionListener? = null
    var opened = false
    /**
     * Only AD_SHOW_FAILED is acted on, and it is reported as a show failure on the view. release()
     * drops registry entries that weakly reference this object, under the registry's lock.
     */
    protected val showFailureHandler = object : ListenerRegistry.WeakEventHandler {
        override fun handleAdEvent(trackingId: Int, eventType: ListenerRegistry.AdEvent.EventType, o: Any?) {
            if (eventType == ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED) {
                val exception = o as Exception?
                view.reportShowFailure(exception?.message ?: "Unknown error")
            }
        }
    }

    /**
     * Order: close trackers, OMID finish, AD_CLOSED, then finishListener, so the listener runs
     * after all reporting is done.
     */
    open fun finish() {
        adData.closeEvents.apply {
            Tracker.dispatchEvents(this, adData, playhead)
        }

        // adSession is cleared only after a successful finish, so a later release() skips it; if
        // finish throws, the session stays set and the exception is logged.
        omidSession?.apply {
            try {
                adSession?.let {
                    SdkLogger.debug("BMAS:OMID", "finish")
                    it.finish()
                }

                adSession = null
            } catch (ex: Exception) {
                SdkLogger.logException(ex, "BMAS:OMID", ex)
            }
        }

        ListenerRegistry.dispatchWithDefaults(
            adIdentifier,
            ListenerRegistry.AdEvent.EventType.AD_CLOSED, null
        )

        finishListener?.onFinished()
    }

    /**
     * Every completion fires the complete trackers and both VIDEO_COMPLETED and USER_REWARDED; the
     * end card and companion completion trackers follow only when adConfig exists and the
     * companion did not fail.
     */
    open fun onAdCompleted() {
        adData.completeEvents.apply {
            // Complete trackers get the duration rather than the playhead.
            Tracker.dispatchEvents(this, adData, duration)
        }

        ListenerRegistry.dispatchWithDefaults(
            adIdentifier,
            ListenerRegistry.AdEvent.EventType.AD_VIDEO_COMPLETED,
            null
        )
        ListenerRegistry.dispatchWithDefaults(
            adIdentifier,
            ListenerRegistry.AdEvent.EventType.AD_USER_REWARDED,
            null
        )

        adConfig?.let {
            if (!companionFailed) {
                // The end card is shown on the main thread after this method has returned; the
                // completion trackers below fire first.
                Handler(Looper.getMainLooper()).post {
                    view.showEndCard()
                }

                it.completionTrackingEvents.apply {
                    Tracker.dispatchEvents(this, it.adData)
                }
            }
        }

        completionListener?.onCompleted()
    }

    /**
     * Walks every registry entry under the map's own lock, removes the holders whose referent is
     * showFailureHandler, and removes entries whose lists become empty.
     */
    fun release() {
        ListenerRegistry.listeners.apply {
            synchronized(this) {
                val entryIterator = iterator()
                entryIterator.forEach { entry ->
                    val valueIterator = entry.value.iterator()
                    valueIterator.forEach {
                        if (it.get() === showFailureHandler) {
                            valueIterator.remove()
                        }
                    }

                    if(entry.value.isEmpty()) {
                        entryIterator.remove()
                    }
                }
            }
        }
        // settingsContentObserver is lateinit and unassigned when loading the ad data failed.
        if (::settingsContentObserver.isInitialized) context.contentResolver.unregisterContentObserver(settingsContentObserver)

        // Same OMID teardown as finish(); when finish() already ran, adSession is null and nothing
        // is finished twice.
        omidSession?.apply {
            try {
                adSession?.let {
                    SdkLogger.debug("BMAS:OMID", "finish")
                    it.finish()
                }

                adSession = null
            } catch (ex: Exception) {
                SdkLogger.logException(ex, "BMAS:OMID", ex)
            }
        }
    }

    /**
     * Impression trackers fire first, then OMID impressionOccurred when the session has adEvents,
     * then AD_IMPRESSION.
     */
    fun trackImpression() {
        adData.impressionEvents.apply {
            Tracker.dispatchEvents(this, adData, playhead)
        }

        omidSession?.adEvents?.apply {
            try {
                SdkLogger.debug("BMAS:OMID", "impressionOccurred")
                impressionOccurred()
            } catch (ex: Exception) {
                SdkLogger.logException(ex, "BMAS:OMID", ex)
            }
        }

        ListenerRegistry.dispatchWithDefaults(
            adIdentifier,
            ListenerRegistry.AdEvent.EventType.AD_IMPRESSION, null
        )
    }

    /**
     * Returns null without adConfig or a companion resource; otherwise reuses the view cached on
     * the resource, or creates and caches one there, so repeated calls return the same view.
     */
    fun getCompanionView(): CompanionAdView? {
        return adConfig?.companionResource?.let { res ->
            (res.view as CompanionAdView? ?: CompanionAdView(
                context,
                res,
                ClickListenerAdapter { url, point ->
                    if (!clicked) {
                        clicked = true

                        adConfig?.let {
                            Tracker.dispatchEvents(it.clickTrackingEvents, it.adData, point = point)
                        }

                        ListenerRegistry.dispatchWithDefaults(
                            adIdentifier,
                            ListenerRegistry.AdEvent.EventType.AD_CLICKED,
                            null
                        )

                        // A URL from the companion wins; otherwise adConfig.clickUrl is used, and
                        // when both are absent openClickUrl logs an error.
                        val uri = url ?: adConfig?.clickUrl
                        openClickUrl(uri)
                    }
                }
            ).also {
                res.view = it
            }).also {
                // The error listener is registered once, not again for a reused view
                if (it.errorListeners.isEmpty()) it.errorListeners.add { message ->
                    Tracker.dispatchEvents(
                        adData.errorTrackers,
                        adData,
                        playhead,
                        errorCode = VastError.UNABLE_TO_FETCH_COMPANION
                    )

                    // This flag suppresses the end card and the completion trackers in
                    // onAdCompleted.
                    companionFailed = true
                    SdkLogger.warn("BMAS", message)
                }
            }
        }
    }

    fun openClickUrl(url: String?) {
        // A null URL and an empty URL are both only logged; no tab is launched.
        if (url.isNullOrEmpty()) {
            SdkLogger.error("BMAS", ErrorMessage.CLICK_URL_IS_EMPTY.format(url))
        } else {
            val intent = CustomTabsIntent.Builder().build()
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            intent.launchUrl(context, Uri.parse(url))
        }
    }

    open fun onUnmute() {
        // The muted state is updated before the trackers fire, so they see the new value.
        adData.muted = false
        adData.unmuteEvents.apply {
            Tracker.dispatchEvents(this, adData, playhead)
        }
    }

    open fun onMute() {
        adData.muted = true
        adData.muteEvents.apply {
            Tracker.dispatchEvents(this, adData, playhead)
        }
    }

    open fun skip() {
        // skipped is set before the skip trackers are dispatched.
        skipped = true

        adData.skipEvents.apply {
            Tracker.dispatchEvents(this, adData, playhead)
        }
    }

    /**
     * The message string goes to listeners as the event payload.
     */
    fun reportShowFailure(message: String?) {
        ListenerRegistry.dispatchWithDefaults(
            adIdentifier,
            ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
            message
        )
    }

    interface FinishListener {
        fun onFinished()
    }

    interface CompletionListener {
        fun onCompleted()
    }
}
