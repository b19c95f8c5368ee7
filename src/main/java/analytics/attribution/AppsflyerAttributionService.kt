/*
 * Connects the app's attribution interface to the AppsFlyer SDK and keeps the attribution state
 * that this SDK reports. Calling init registers a conversion listener and a deep-link subscriber.
 * Both feed deep-link values into handleDeepLink, which parses them into DeeplinkData and passes
 * that to onResult. The conversion listener also copies known keys into one shared
 * AppsflyerAttributionData through mapAttributionFields. createEventPayload later reads that
 * object, so it only sees conversion values once onConversionDataSuccess has run. The track
 * methods turn app events into SDK event maps.
 */
package analytics.attribution

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import analytics.attribution.model.AttributionLevelUpData
import analytics.attribution.model.AttributionPurchaseData
import analytics.attribution.model.AttributionRegistrationData
import analytics.attribution.model.AttributionSdk
import analytics.attribution.model.DeeplinkData
import analytics.attribution.model.EventPayload
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult

class AppsflyerAttributionService : AttributionSdk {
    /**
     * The single mutable store shared by init, the listener callbacks, createEventPayload and the
     * acquisitionChannel getter. Nothing resets it, so values from the latest conversion callback
     * persist until they are overwritten.
     */
    private val attributionData: AppsflyerAttributionData = AppsflyerAttributionData()

    override fun init(
        application: Application,
        context: Context,
        id: String,
        isDebug: Boolean,
        isFirstInstall: Boolean,
        onResult: (DeeplinkData) -> Unit,
        onComplete: () -> Unit,
    ) {
        // Recorded before the SDK starts, so createEventPayload can apply its first-install
        // channel rule whatever the callback timing.
        attributionData.isFirstInstall = isFirstInstall
        // The listener gets this service so that its callbacks can write into attributionData and
        // reach handleDeepLink.
        AppsFlyerLib
            .getInstance()
            .init(id, ConversionListener(isFirstInstall, this, onResult, onComplete), context)
        AppsFlyerLib
            .getInstance()
            .waitForCustomerUserId(false)
        AppsFlyerLib
            .getInstance()
            .start(context)
        AppsFlyerLib
            .getInstance()
            .subscribeForDeepLink { result ->
                if (result.status == DeepLinkResult.Status.FOUND) {
                    // Only a FOUND result is handled; any other status is ignored and onResult is
                    // not called from this path.
                    val link = result.deepLink.deepLinkValue
                    // A null deferred flag is treated as a direct, non-deferred link.
                    val deferred = result.deepLink.isDeferred ?: false
                    handleDeepLink(link, onResult, deferred)
                }
            }
        AppsFlyerLib
            .getInstance()
            .setDebugLog(isDebug)
    }

    override fun createEventPayload(context: Context): EventPayload {
        // The channel is derived only on a first install with a status. Status wins unless a media
        // source exists. For example, status "ORGANIC" with an empty media source gives "ORGANIC",
        // but a media source "example_source" overrides it. Otherwise the channel keeps its
        // earlier value, which is empty by default.
        if (attributionData.isFirstInstall && attributionData.status.isNotEmpty()) {
            attributionData.acquisitionChannel = attributionData.status
            if (attributionData.mediaSource.isNotEmpty()) {
                attributionData.acquisitionChannel = attributionData.mediaSource
            }
        }
        // Every attribution field is passed in declaration order, followed by the SDK version
        // reported at call time.
        return DeltaEventAppsflyerParam(
            "appsFlyerAttribution",
            "ANDROID_MOBILE",
            attributionData.acquisitionChannel,
            attributionData.adGroupId,
            attributionData.adGroupName,
            attributionData.adId,
            attributionData.adSetId,
            attributionData.adSetName,
            attributionData.agency,
            attributionData.campaign,
            attributionData.campaignId,
            attributionData.clickId,
            attributionData.clickTime,
            attributionData.costCurrency,
            attributionData.costModel,
            attributionData.costValue,
            attributionData.installTime,
            attributionData.mediaSource,
            attributionData.message,
            attributionData.siteId,
            attributionData.status,
            AppsFlyerLib.getInstance().sdkVersion,
        )
    }

    override fun trackDeeplink(context: Context, uri: Uri?) {
    }

    override fun setCustomerUserId(customId: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(customId)
    }

    /**
     * Assigned only inside createEventPayload, so this stays empty until that method has derived
     * it.
     */
    override val acquisitionChannel: String
        get() = attributionData.acquisitionChannel

    override fun trackPurchase(
        context: Context,
        data: AttributionPurchaseData,
    ) {
        // Price, item id and currency go out as a standard PURCHASE event.
        val map = HashMap<String, Any>()
        map[AFInAppEventParameterName.REVENUE] = data.price
        map[AFInAppEventParameterName.CONTENT_ID] = data.id
        map[AFInAppEventParameterName.CURRENCY] = data.currency
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, map)
    }

    override fun trackRegistration(
        context: Context,
        data: AttributionRegistrationData,
    ) {
        val map = HashMap<String, Any>()
        map[AFInAppEventParameterName.REGSITRATION_METHOD] = "Registration"
        // The event name here is data.token rather than a fixed event type; trackLevelUp below
        // follows the same pattern with a level parameter.
        AppsFlyerLib.getInstance().logEvent(context, data.token, map)
    }

    override fun trackLevelUp(
        context: Context,
        data: AttributionLevelUpData,
    ) {
        val map = HashMap<String, Any>()
        map[AFInAppEventParameterName.LEVEL] = data.level
        AppsFlyerLib.getInstance().logEvent(context, data.token, map)
    }

    override fun setPushToken(context: Context, deviceToken: String) {
        AppsFlyerLib.getInstance().sendPushNotificationData(context as Activity)
    }

    /**
     * Used for both direct and deferred links. It calls onResult exactly once, even when deepLink
     * is null. In that case the template inserts the text "null", no parameters match, and every
     * DeeplinkData string is empty.
     */
    fun handleDeepLink(
        deepLink: String?,
        onResult: ((DeeplinkData) -> Unit)?,
        isDeferred: Boolean,
    ) {
        // Encoded separators are decoded, and "%3F" becomes "&". For example,
        // "route=home%3FpromoCode%3DX" becomes "route=home&promoCode=X", so promoCode is read as
        // its own parameter.
        val dataString =
            deepLink?.replace("%2F", "/")?.replace("%3D", "=")?.replace("%26", "&")
                ?.replace("%3F", "&")
        // Dummy base so the deep link value can be parsed as a query string
        val data = "www.placeholder.com?$dataString"
        val uri = Uri.parse(data)
        // Any missing parameter becomes an empty string, so DeeplinkData never holds null for
        // these values.
        val route = uri.getQueryParameter("route") ?: ""
        val forwardTo = uri.getQueryParameter("forwardTo") ?: ""
        val referralId = uri.getQueryParameter("referralId") ?: ""
        val affiliateId = uri.getQueryParameter("affiliateId") ?: ""
        val dataParam = uri.getQueryParameter("data") ?: ""
        val promoCode = uri.getQueryParameter("promoCode") ?: ""
        onResult?.invoke(
            DeeplinkData(
                route,
                forwardTo,
                referralId,
                affiliateId,
                dataParam,
                promoCode,
                isDeferred,
            ),
        )
    }

    /**
     * Not an inner class, so it reaches the service's state through the explicit service
     * reference.
     */
    class ConversionListener(
        private val isFirstInstall: Boolean,
        private val service: AppsflyerAttributionService,
        private val onResult: ((DeeplinkData) -> Unit)?,
        private val onComplete: (() -> Unit)?,
    ) : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(map: Map<String, Any>?) {
            // A deep link is taken from conversion data only when both keys are present and the
            // caller flagged a first install.
            if (map?.containsKey("deep_link_value") == true && map.containsKey("is_first_launch") &&
                isFirstInstall
            ) {
                // The is_first_launch value is read through toString and toBoolean, so only text
                // equal to "true" (ignoring case) counts as deferred.
                val isDeferred = map["is_first_launch"].toString().toBoolean()
                val link = map["deep_link_value"] as String
                service.handleDeepLink(link, onResult, isDeferred)
            }
            // Attribution fields are copied whether or not a deep link was found, and onComplete
            // fires afterwards, so callers see filled data.
            service.mapAttributionFields(map)
            onComplete?.invoke()
        }

        /**
         * These callbacks do nothing, so onComplete is invoked only after successful conversion
         * data.
         */
        override fun onConversionDataFail(error: String?) {
        }

        override fun onAppOpenAttribution(map: Map<String, String>?) {
        }

        override fun onAttributionFailure(error: String?) {
        }
    }

    /**
     * Keys that are not listed are ignored. Both "adgroup" and "adgroup_name" write adGroupName,
     * so whichever the map iterates last wins. A null map changes nothing.
     */
    private fun mapAttributionFields(map: Map<String, Any>?) {
        map?.forEach { (key, value) ->
            when (key) {
                "adgroup_id" -> attributionData.adGroupId = value.toString()
                "agency" -> attributionData.agency = value.toString()
                "adgroup" -> attributionData.adGroupName = value.toString()
                "af_cost_model" -> attributionData.costModel = value.toString()
                "af_cost_value" -> attributionData.costValue = value.toString()
                "click_time" -> attributionData.clickTime = value.toString()
                "campaign" -> attributionData.campaign = value.toString()
                "af_siteid" -> {
                    // One value fills both the ad set id and the site id.
                    attributionData.adSetId = value.toString()
                    attributionData.siteId = value.toString()
                }

                "af_status" -> {
                    // Status is uppercased, so "organic" is stored as "ORGANIC" and feeds the
                    // channel rule in createEventPayload.
                    attributionData.status = value.toString().uppercase()
                }

                "media_source" -> attributionData.mediaSource = value.toString()
                "af_adset" -> attributionData.adSetName = value.toString()
                "clickid" -> attributionData.clickId = value.toString()
                "adgroup_name" -> attributionData.adGroupName = value.toString()
                "af_cost_currency" -> attributionData.costCurrency = value.toString()
                "af_message" -> attributionData.message = value.toString()
                "install_time" -> attributionData.installTime = value.toString()
                "campaign_id" -> attributionData.campaignId = value.toString()
            }
        }
    }
}
