/*
 * Runs the load-and-show lifecycle of one fullscreen ad unit as a state machine over
 * UNINITIALIZED, UNLOADED, LOADING, READY_TO_SHOW and SHOWING. loadAd and showAd only request
 * transitions. requestAdLoad asks the server for a VAST URL on an IO coroutine, takes an ad from
 * AdCache or VastLoader, and then either dispatches AD_LOADED or builds a VPAID view. Outcomes
 * return as events through ListenerRegistry, keyed by this controller's identifier, and onEvent
 * applies them on the main thread before forwarding them to the AdListener. A main-looper timeout
 * reports a load failure unless it is cancelled first, and ending a transition in UNLOADED drops
 * currentAd and detaches its VPAID view.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.eltetor.mobileadssdk.AdListener
import com.eltetor.mobileadssdk.RewardedAd
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.common.SdkLogger
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered with ListenerRegistry when constructed, so any event dispatched under
 * getAdIdentifier() reaches onEvent.
 */
internal class AdController(
    val adUnitId: String,
    val context: Context,
    val adType: AdFormats.AdType
) : ListenerRegistry.EventListener {

    /**
     * Starts at UNLOADED only if the SDK was initialized when this object was built. Otherwise
     * loadAd and showAd promote it to UNLOADED once they see that initialization has happened.
     */
    private var state = if (EltetorInternal.initialized) AdState.UNLOADED else AdState.UNINITIALIZED

    /**
     * Prefix for every log line, for example "(UnitID: abc) Rewarded". Any type other than
     * REWARDED is labelled Interstitial.
     */
    private val logTag = "(UnitID: $adUnitId) ${
        adType.let {
            when (it) {
                AdFormats.AdType.REWARDED -> "Rewarded"
                else -> "Interstitial"
            }
        }
    }"

    /**
     * A main-looper handler used only to post and cancel timeoutTask, so the timeout always fires
     * on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posted by requestAdLoad with a delay of Timeouts.writeTimeout milliseconds. It is removed by
     * reportError, by reaching READY_TO_SHOW and before each new posting, so it fires only when a
     * load has produced neither result.
     */
    private val timeoutTask = object : Runnable {
        override fun run() {
            reportError(
                ErrorMessage.LOADING_TIMED_OUT.format(Timeouts.writeTimeout),
                Log.INFO
            )
        }
    }

    /**
     * Called from onEvent on the main thread. While null, events are still logged and still change
     * state.
     */
    var listener: AdListener? = null

    /**
     * The ad being loaded or shown. It is written by the IO coroutine in requestAdLoad and set to
     * null whenever a transition ends in UNLOADED.
     */
    var currentAd: VastAdData? = null

    /**
     * Computed once from hashCode() and then fixed for this instance. It keys ListenerRegistry
     * events, AdCache entries and the extras passed to the fullscreen activity.
     */
    private val identifier by lazy { hashCode() }

    init {
        ListenerRegistry.register(this, getAdIdentifier())
    }

    fun getAdIdentifier(): Int {
        return identifier
    }

    /**
     * Each event gets its own coroutine on Dispatchers.Main, so transitionState and the listener
     * callbacks run on the main thread and never inside the code that dispatched the event.
     */
    override fun onEvent(event: ListenerRegistry.AdEvent) {
        CoroutineScope(Dispatchers.Main).launch {
            when (event.type) {
                ListenerRegistry.AdEvent.EventType.AD_LOADED -> {
                    SdkLogger.info("BMAS", "$logTag ad loaded")
                    // From LOADING this becomes READY_TO_SHOW. If the state is already
                    // READY_TO_SHOW, the transition is ignored, but onAdLoaded is still called.
                    transitionState(AdState.READY_TO_SHOW)
                    listener?.onAdLoaded(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_LOAD_FAILED -> {
                    SdkLogger.log(event.level, "BMAS", "$logTag ad load failed. ${event.message}")
                    // Every state accepts UNLOADED, so a load failure always releases currentAd,
                    // including a timeout that fires while the ad is showing.
                    transitionState(AdState.UNLOADED)
                    listener?.onAdLoadFailed(adUnitId, event.message)
                }
                ListenerRegistry.AdEvent.EventType.AD_IMPRESSION -> {
                    SdkLogger.info("BMAS", "$logTag ad impression")
                    listener?.onAdImpression(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_CLICKED -> {
                    SdkLogger.info("BMAS", "$logTag ad clicked")
                    listener?.onAdClicked(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_OPENED -> {
                    SdkLogger.info("BMAS", "$logTag ad opened")
                    listener?.onAdOpened(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_CLOSED -> {
                    SdkLogger.info("BMAS", "$logTag ad closed")
                    // A closed ad returns to UNLOADED, so the next loadAd sends a fresh request
                    // instead of reusing the ad that was shown.
                    transitionState(AdState.UNLOADED)
                    listener?.onAdClosed(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_USER_REWARDED -> {
                    // The local copy allows a smart cast. A listener that is not a
                    // RewardedAdListener gets no reward callback, and nothing is logged.
                    val listener = listener
                    if (listener is RewardedAd.RewardedAdListener) {
                        SdkLogger.info("BMAS", "$logTag ad user rewarded")
                        listener.onUserRewarded(adUnitId)
                    }
                }
                ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED -> {
                    SdkLogger.error("BMAS", "$logTag ad show failed. ${event.message}")
                    // Show failures also unload. For example, a rejected showAd from UNLOADED
                    // dispatches AD_SHOW_FAILED, and handling it runs the accepted UNLOADED to
                    // UNLOADED transition.
                    transitionState(AdState.UNLOADED)
                    listener?.onAdShowFailed(adUnitId, event.message)
                }
                ListenerRegistry.AdEvent.EventType.AD_VIDEO_STARTED -> {
                    SdkLogger.info("BMAS", "$logTag ad video started")
                    listener?.onAdVideoStarted(adUnitId)
                }
                ListenerRegistry.AdEvent.EventType.AD_VIDEO_COMPLETED -> {
                    SdkLogger.info("BMAS", "$logTag ad video completed")
                    listener?.onAdVideoCompleted(adUnitId)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Every error, whatever its source, is reported as AD_LOAD_FAILED. The state returns to
     * UNLOADED only once onEvent handles that event, not before this returns.
     */
    fun reportError(
        message: String? = null,
        logLevel: Int = Log.ERROR,
        exception: Exception? = null
    ) {
        // Cancelling first stops the timer from adding a second failure after this one.
        handler.removeCallbacks(timeoutTask)
        // The message is chosen in order: the explicit message, then "<exception class>:
        // <exception message>", then an empty string. For example, an IOException with the message
        // "reset" gives "java.io.IOException: reset".
        val errorMessage = message
            ?: exception?.let {
                "${it::class.java.canonicalName}: ${it.message}"
            } ?: ""
        ListenerRegistry.dispatchWithDefaults(
            getAdIdentifier(),
            ListenerRegistry.AdEvent.EventType.AD_LOAD_FAILED,
            errorMessage,
            logLevel
        )
    }

    /**
     * The only place where state changes. Each pair of current and next state is accepted,
     * rejected or ignored. Accepted pairs assign state and may start a request, tracking or the
     * activity. A rejected SHOWING dispatches AD_SHOW_FAILED and keeps the current state.
     */
    private fun transitionState(nextState: AdState) {
        when (state) {
            AdState.UNINITIALIZED -> {
                when (nextState) {
                    AdState.UNINITIALIZED -> {
                        // Logged as accepted but changes nothing, because the state is already
                        // UNINITIALIZED.
                        logStateChange(nextState, StateChange.ACCEPTED)
                    }
                    AdState.UNLOADED -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.UNLOADED
                    }
                    AdState.LOADING -> {
                        logStateChange(nextState, StateChange.REJECTED)
                        // Loading before initialization ends as a load failure at WARN, and that
                        // failure event then moves the state to UNLOADED.
                        reportError(
                            ErrorMessage.NOT_INITIALIZED.message,
                            Log.WARN
                        )
                    }
                    AdState.SHOWING -> {
                        logStateChange(nextState, StateChange.REJECTED)
                        ListenerRegistry.dispatchWithDefaults(
                            getAdIdentifier(),
                            ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
                            ErrorMessage.NOT_INITIALIZED.message
                        )
                    }
                    else -> logStateChange(nextState, StateChange.IGNORED)
                }
            }
            AdState.UNLOADED -> {
                when (nextState) {
                    AdState.UNLOADED -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                    }
                    AdState.LOADING -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.LOADING
                        // state is set to LOADING before the request starts, so a second loadAd
                        // during the request hits the LOADING branch and is rejected.
                        requestAdLoad()
                    }
                    AdState.SHOWING -> {
                        logStateChange(nextState, StateChange.REJECTED)
                        ListenerRegistry.dispatchWithDefaults(
                            getAdIdentifier(),
                            ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
                            "Ad must be loaded first"
                        )
                    }
                    else -> logStateChange(nextState, StateChange.IGNORED)
                }
            }
            AdState.LOADING -> {
                when (nextState) {
                    AdState.UNLOADED -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.UNLOADED
                    }
                    AdState.LOADING -> {
                        logStateChange(nextState, StateChange.REJECTED)
                        SdkLogger.info("BMAS", "$logTag ad is already loading")
                    }
                    AdState.READY_TO_SHOW -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.READY_TO_SHOW
                        // Tracking events fire once, on this transition only. A repeat AD_LOADED
                        // in READY_TO_SHOW is ignored and does not track again.
                        currentAd?.apply {
                            Tracker.EventDispatcher.dispatchEvents(
                                trackingEvents = trackEvents,
                                creative = this
                            )
                        }
                        handler.removeCallbacks(timeoutTask)
                    }
                    AdState.SHOWING -> {
                        logStateChange(nextState, StateChange.REJECTED)
                        ListenerRegistry.dispatchWithDefaults(
                            getAdIdentifier(),
                            ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
                            "Ad must be loaded first"
                        )
                    }
                    else -> logStateChange(nextState, StateChange.IGNORED)
                }
            }
            AdState.READY_TO_SHOW -> {
                when (nextState) {
                    AdState.UNLOADED -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.UNLOADED
                    }
                    AdState.SHOWING -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.SHOWING
                        // The activity gets the identifier and the unit id as extras. The activity
                        // reports back through ListenerRegistry under that identifier.
                        val intent = Intent(context, FullscreenAdActivity::class.java)
                        intent.putExtra("AD_IDENTIFIER", getAdIdentifier())
                        intent.putExtra("UNIT_ID", adUnitId)
                        context.startActivity(intent)
                    }
                    AdState.LOADING -> {
                        // Loading an ad that is already loaded sends no request. It re-dispatches
                        // AD_LOADED, so the listener hears onAdLoaded again, while the repeated
                        // READY_TO_SHOW transition is ignored.
                        logStateChange(nextState, StateChange.IGNORED)
                        SdkLogger.info("BMAS", "$logTag ad was loaded from previous call")
                        ListenerRegistry.dispatchWithDefaults(
                            getAdIdentifier(),
                            ListenerRegistry.AdEvent.EventType.AD_LOADED
                        )
                    }
                    else -> logStateChange(nextState, StateChange.IGNORED)
                }
            }
            AdState.SHOWING -> {
                when (nextState) {
                    AdState.UNLOADED -> {
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.UNLOADED
                    }
                    AdState.LOADING -> {
                        // A load requested while the ad is showing is accepted and starts a new
                        // request at once.
                        logStateChange(nextState, StateChange.ACCEPTED)
                        state = AdState.LOADING
                        requestAdLoad()
                    }
                    AdState.SHOWING -> {
                        logStateChange(nextState, StateChange.IGNORED)
                        SdkLogger.info("BMAS", "$logTag ad is already showing")
                    }
                    else -> logStateChange(nextState, StateChange.IGNORED)
                }
            }
        }
        // An unloaded ad releases its VPAID view
        if (state == AdState.UNLOADED) {
            // This check runs after every branch, including the accepted UNLOADED to UNLOADED
            // transition, so each failure or close event also clears currentAd.
            currentAd?.apply {
                val vpaidView = vpaidConfig?.vpaidView
                // The VPAID view is detached from its parent so the released ad does not stay
                // in the view hierarchy.
                val viewParent = vpaidView?.parent as ViewGroup?
                if (viewParent != null && vpaidView != null) {
                    viewParent.removeView(vpaidView)
                }
            }
            currentAd = null
        }
    }

    /**
     * state still holds the old value here because every branch logs before it assigns, giving
     * lines such as "<label> UNLOADED -> LOADING".
     */
    private fun logStateChange(nextState: AdState, action: StateChange) {
        SdkLogger.log(
            action.level,
            "BMAS:AD_STATE",
            "${action.label} $state -> $nextState"
        )
    }

    private fun requestAdLoad() {
        // Removing the task first keeps at most one timeout pending for each controller.
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, Timeouts.writeTimeout.toLong())
        val adRequestInfo = AdRequestInfo(
            adUnitId = adUnitId,
            adapterVersion = EltetorInternal.adapterVersion,
            adapterName = EltetorInternal.adapterName,
            appVersion = EltetorInternal.getAppVersion(context),
            appBundle = EltetorInternal.appBundle,
            device = EltetorInternal.device
        )
        // The HTTP call and the ad fetch run on a new IO coroutine, so loadAd returns before any
        // result exists.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val httpResponse =
                    HttpClient.makePostRequest(
                        EltetorInternal.adRequestUrl,
                        adRequestInfo,
                        VastAdResponseMapper
                    )
                when (httpResponse.code) {
                    HttpURLConnection.HTTP_OK -> {
                        // A null response body, a null URL and an empty URL all report
                        // VAST_URL_NULL and end the coroutine.
                        val vastUrl =
                            (httpResponse.data as AdRequestResponse?)?.vastUrl?.takeIf { it.isNotEmpty() } ?: return@launch reportError(
                                ErrorMessage.VAST_URL_NULL.message
                            )
                        SdkLogger.info(
                            "BMAS",
                            "$logTag ad VAST URL request succeed, VAST URL: $vastUrl"
                        )
                        // An unused cached ad for this unit is reused before fetching. Otherwise
                        // the shared VastLoader is created under a lock, with the null check
                        // repeated inside the lock, and fetch errors go to reportError.
                        currentAd = AdCache.popUnusedAd(adUnitId)
                            ?: (VastLoader.instance ?: synchronized(VastLoader) {
                                VastLoader.instance ?: VastLoader().also { VastLoader.instance = it }
                            }).fetchAd(vastUrl) { reportError(it) }
                        // A null ad ends the coroutine here without a report of its own.
                        val ad = currentAd ?: return@launch
                        // Stamped with this controller's identifier and type so that later events
                        // for the ad are routed back to this onEvent.
                        ad.adIdentifier = getAdIdentifier()
                        ad.adType = adType
                        // A plain media ad has no VPAID config and has a media URL. Such an ad is
                        // treated as loaded as soon as it is cached.
                        if (ad.vpaidConfig == null && ad.mediaUrl != null) {
                            // Cached before AD_LOADED is sent, so the ad is there when it is shown.
                            AdCache.putAd(adUnitId, ad, this@AdController)
                            ListenerRegistry.dispatchWithDefaults(
                                ad.adIdentifier,
                                ListenerRegistry.AdEvent.EventType.AD_LOADED
                            )
                        } else {
                            // An ad with neither a media URL nor a VPAID config is reported as a
                            // parse error.
                            if (ad.vpaidConfig == null) {
                                return@launch reportError(ErrorMessage.AD_PARSE_ERROR.message)
                            }
                            // VpaidAdView is a View, so it is built on the main thread. The IO
                            // coroutine waits for it before caching the ad.
                            withContext(Dispatchers.Main) {
                                val vpaidConfig = ad.vpaidConfig
                                if (vpaidConfig != null) {
                                    val vpaidAdView =
                                        VpaidAdView(
                                            context,
                                            vpaidConfig,
                                            ad.adIdentifier
                                        )
                                    vpaidAdView.setVpaidFailListener(object :
                                        VpaidAdView.VpaidFailListener {
                                        // Errors from a running VPAID ad count as show failures.
                                        // onVpaidFailure instead counts as a load failure through
                                        // reportError, which also cancels the timeout.
                                        override fun onVpaidError(message: String) {
                                            ListenerRegistry.dispatchWithDefaults(
                                                getAdIdentifier(),
                                                ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
                                                message
                                            )
                                        }

                                        override fun onVpaidFailure(message: String) {
                                            reportError(message)
                                        }
                                    })
                                    vpaidConfig.vpaidView = vpaidAdView
                                }
                            }
                            // A VPAID ad is cached under the unit id; AD_LOADED comes from its page.
                            AdCache.putAd(adUnitId, ad, this@AdController)
                        }
                    }
                    // A 204 response means no ad was available. It is reported at INFO rather than
                    // as an error.
                    HttpURLConnection.HTTP_NO_CONTENT -> reportError(
                        ErrorMessage.NO_ADS_AVAILABLE.format(httpResponse.code, httpResponse.message),
                        Log.INFO
                    )
                    else -> {
                        val errorMessage = ErrorMessage.BAD_RESPONSE.format(httpResponse.code, httpResponse.message)
                        // The status class is the code divided by 100. Codes outside 1xx–3xx are
                        // logged at WARN, for example 404 gives 4 and 500 gives 5. Codes within
                        // that range are logged at INFO, for example 302 gives 3.
                        if (httpResponse.code / 100 < 1 || httpResponse.code / 100 > 3) {
                            return@launch reportError(errorMessage, Log.WARN)
                        }
                        reportError(errorMessage, Log.INFO)
                    }
                }
            } catch (exception: Exception) {
                // Any exception, including one thrown by the HTTP client, becomes a load failure
                // at the default level, ERROR.
                reportError(exception = exception)
            }
        }
    }

    /**
     * Entry point for loading. Below Lollipop it fails at INFO and leaves state unchanged.
     */
    fun loadAd() {
        SdkLogger.info("BMAS", "$logTag ad loading")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return reportError(
                ErrorMessage.API_NOT_SUPPORTED.message,
                Log.INFO
            )
        }
        // Catches up a controller built before SDK initialization, so the LOADING step below is
        // accepted. If the SDK is still uninitialized, LOADING is rejected with NOT_INITIALIZED.
        if (state == AdState.UNINITIALIZED) {
            if (EltetorInternal.initialized) {
                transitionState(AdState.UNLOADED)
            }
        }
        transitionState(AdState.LOADING)
    }

    /**
     * Uses the same catch-up as loadAd. Showing is accepted only from READY_TO_SHOW, or ignored
     * while already showing. Any other state dispatches AD_SHOW_FAILED.
     */
    fun showAd() {
        SdkLogger.info("BMAS", "$logTag ad showing")
        if (state == AdState.UNINITIALIZED) {
            if (EltetorInternal.initialized) {
                transitionState(AdState.UNLOADED)
            }
        }
        transitionState(AdState.SHOWING)
    }
}
