/*
 * Wraps the Adjust SDK behind a lazily created singleton. init configures Adjust from session and
 * resource values and ties its pause and resume to the lifecycle of every activity. The track
 * methods forward registration, level-up, purchase and ad-revenue events to Adjust. An
 * attribution-changed callback set up in init raises a flag, and reportAttribution checks that
 * flag before sending the current Adjust attribution to DeltaDNA as a POST event carrying session
 * and user ids. Every other method here calls Adjust, which init configures.
 */
package com.fenrivel.base.attribution

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.fenrivel.base.App
import com.fenrivel.base.analytics.deltadna.DeltaEvent
import com.fenrivel.base.analytics.deltadna.DeltaEventName
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod
import com.fenrivel.base.analytics.deltadna.DeltaEventSender
import com.fenrivel.base.analytics.deltadna.model.AttributionData
import com.fenrivel.base.user.UserSessionManager
import com.fenrivel.vipspades.R
import lib.common.util.log.DebugLog
import lib.common.util.session.SessionData
import org.json.JSONObject

class Attribution private constructor() {

    /**
     * The private constructor makes this holder the only place an instance is created, and it is
     * reached through the lazy instance.
     */
    private object InstanceHolder {
        val attribution = Attribution()
    }

    companion object {
        val instance: Attribution by lazy { InstanceHolder.attribution }
    }

    fun init(context: Context) {
        val attributionToken: String = SessionData.getInstance().attributionAppToken
        val defaultTracker: String = context.resources.getString(R.string.ADJUST_DEFAULT_TRACKER)
        // The ATTRIBUTION_SANDBOX boolean resource selects the sandbox environment when true and
        // production otherwise.
        val environment = if (context.resources.getBoolean(R.bool.ATTRIBUTION_SANDBOX)) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val adjustConfig = AdjustConfig(context, attributionToken, environment)
        adjustConfig.setOnAttributionChangedListener { attribution ->
            DebugLog.i(context, "Attribution changed")
            // This only records the change and is not reset anywhere in this class, so after the
            // first change every later reportAttribution call sends an event.
            attributionChanged = true
        }

        // Returning true lets Adjust open each deferred deeplink it receives.
        adjustConfig.setOnDeeplinkResponseListener { true }
        // An empty ADJUST_DEFAULT_TRACKER string leaves Adjust without a default tracker.
        if (defaultTracker.isNotEmpty()) {
            adjustConfig.setDefaultTracker(defaultTracker)
        }

        Adjust.onCreate(adjustConfig)
        // Resume and pause are forwarded for every activity in the app, so callers need not call
        // resumeTracking or pauseTracking themselves. The other lifecycle callbacks do nothing.
        App.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = resumeTracking()
            override fun onActivityPaused(activity: Activity) = pauseTracking()
        })
    }

    fun pauseTracking() = Adjust.onPause()

    fun resumeTracking() = Adjust.onResume()

    fun handleDeeplink(uri: Uri?, context: Context?) = Adjust.appWillOpenUrl(uri)

    /**
     * The checks run in order: first whether Adjust is disabled, then whether no attribution
     * change has been seen. Either one returns before any event is built.
     */
    fun reportAttribution(context: Context) {
        if (!Adjust.isEnabled()) {
            DebugLog.i(context, "Adjust not enabled")
            return
        }
        if (!attributionChanged) {
            DebugLog.i(context, "Attribution did not change! Skipping DeltaDNA attribution request!")
            return
        }
        // The network value fills both the first and sixth arguments, and the second and last
        // arguments are null.
        val attribution = AttributionData(
            Adjust.getAttribution().network,
            null,
            Adjust.getAttribution().adgroup,
            Adjust.getAttribution().campaign,
            Adjust.getAttribution().creative,
            Adjust.getAttribution().network,
            Adjust.getAttribution().trackerName,
            Adjust.getAttribution().trackerToken,
            null
        )
        // The event carries the ids of the current session, as every other DeltaDNA event does.
        val adjustAttributionEvent = DeltaEvent(
            DeltaEventName.adjustAttribution,
            attribution,
            null,
            null,
            UserSessionManager.userData?.analytics?.sessionId,
            UserSessionManager.userData?.analytics?.userId
        )
        // A new sender is created for each report.
        DeltaEventSender().send(context, DeltaEventRequestMethod.POST, adjustAttributionEvent)
    }

    fun updatePushToken(deviceToken: String, context: Context) = Adjust.setPushToken(deviceToken, context)

    /**
     * The amount is in whole currency units, since AdInterstitial converts from micros before
     * calling. The revenue source is sent as admob_sdk.
     */
    fun trackAdRevenue(amount: Double, currency: String) {
        val params = JSONObject()
        params.put("price", amount)
        params.put("currency", currency)
        Adjust.trackAdRevenue("admob_sdk", params)
    }

    fun trackLevelUp(levelUpEventToken: String, level: Int, context: Context) {
        val event = AdjustEvent(levelUpEventToken)
        Adjust.trackEvent(event)
    }

    fun trackRegistration(registerEventToken: String, context: Context) {
        val event = AdjustEvent(registerEventToken)
        Adjust.trackEvent(event)
    }

    /**
     * Revenue and order id are set on the event before tracking. Adjust can drop a later purchase
     * that carries an order id it has already seen.
     */
    fun trackPurchase(amount: Double, currency: String, purchaseOrderId: String, purchaseEventToken: String, context: Context) {
        val purchaseEvent = AdjustEvent(purchaseEventToken)
        purchaseEvent.setRevenue(amount, currency)
        purchaseEvent.setOrderId(purchaseOrderId)
        Adjust.trackEvent(purchaseEvent)
    }

    /**
     * Returns an empty string when Adjust has no attribution yet or the attribution has no
     * network. Otherwise it returns the network name.
     */
    fun getNetwork(): String {
        var network = ""
        if (Adjust.getAttribution() != null) {
            if (Adjust.getAttribution().network != null) {
                network = Adjust.getAttribution().network
            }
        }
        return network
    }

    /**
     * Starts false, so in a fresh process reportAttribution sends nothing until Adjust signals an
     * attribution change through the listener set in init.
     */
    var attributionChanged = false
}
