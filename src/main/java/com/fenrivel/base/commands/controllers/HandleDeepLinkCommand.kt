package com.fenrivel.base.commands.controllers

import analytics.attribution.model.AttributionSdk
import android.app.Activity
import android.net.Uri
import app.logging.logActivityMessage
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.environment.LaunchParameters
import com.fenrivel.vipspades.R
import com.facebook.applinks.AppLinkData
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * Fills LaunchParameters from three sources. The order in execute decides which one writes each
 * field last: the URI query first, then intent extras, then the AFFILIATE_ID resource.
 */
class HandleDeepLinkCommand(private val activity: Activity): Command {

    private val attributionSdk: AttributionSdk by KoinJavaComponent.inject(AttributionSdk::class.java)

    override fun execute() {

        readIntentDeepLink()
        readIntentExtras()

        val affiliateId = activity.resources.getString(R.string.AFFILIATE_ID)

        // An empty resource leaves the campaign as the URI or extras set it. A non-empty one is
        // set after them.
        if (affiliateId.isNotEmpty()) {
            LaunchParameters.campaign = affiliateId
        }
    }


    private fun readIntentDeepLink() {
        val data: Uri? = activity.intent.data
        // The attribution service gets the URI even when it is null, before the null check.
        attributionSdk.trackDeeplink(activity, data)

        // The deferred Facebook link is fetched with or without a URI, since a first launch from
        // the launcher has none. Its callback runs asynchronously, so what it sets may come after
        // the values set below.
        handleFacebookDeepLink()

        if (data != null) {

            val forwardTo = data.getQueryParameter("forwardTo") // Extract the query parameter
            val affiliateId = data.getQueryParameter("affiliateId") // Extract the query parameter

            // Both the camel-case and lower-case spellings are read. For each pair the lower-case
            // value is set first, so the camel-case value is set last.
            val forwardto = data.getQueryParameter("forwardto") // Extract the query parameter
            val affiliateid = data.getQueryParameter("affiliateid") // Extract the query parameter

            val referralId = data.getQueryParameter("referralId") // Extract the query parameter
            var payload = data.getQueryParameter("data") // Extract the query parameter
            val route = data.getQueryParameter("route") // Extract the query parameter
            val promoCode = data.getQueryParameter("promoCode") // Extract the query parameter

            var resolvedForwardTo = forwardTo

            // A promoCode replaces both the data payload and the forwardTo action. Example:
            // ?promoCode=ABC gives payload {"promoCode":"ABC"} and action "redeemPromoCode".
            if (promoCode != null) {
                // Create the JSON payload
                val jsonObject = JSONObject()
                jsonObject.put("promoCode", promoCode)
                payload = jsonObject.toString()
                resolvedForwardTo = "redeemPromoCode"
            }

            forwardto?.let { LaunchParameters.action = it }
            resolvedForwardTo?.let { LaunchParameters.action = it }
            affiliateid?.let { LaunchParameters.campaign = it }
            affiliateId?.let { LaunchParameters.campaign = it }
            referralId?.let { LaunchParameters.source = it }
            payload?.let { LaunchParameters.payload = it }
            route?.let { LaunchParameters.content = it }
        }
    }

    private fun handleFacebookDeepLink() {
        AppLinkData.fetchDeferredAppLinkData(activity) { appLinkData ->

            if(appLinkData != null) {

                activity.logActivityMessage("Received DeepLink from Facebook: uri " + appLinkData.targetUri)
                val route = appLinkData.targetUri!!.getQueryParameter("route") // Extract the query parameter
                val affiliateId = appLinkData.targetUri!!.getQueryParameter("affiliateId") // Extract the query parameter
                if(route != null) {
                    LaunchParameters.content = route
                }
                if(affiliateId != null) {
                    LaunchParameters.campaign = affiliateId
                }
            }
        }
    }

    /**
     * Extras are read after the URI, so an extra is set after the matching query value.
     * "_ddCampaign" sets the term, and for each name pair the camel-case extra is set last.
     */
    private fun readIntentExtras() {

        val campaign = activity.intent.getStringExtra("_ddCampaign") // Extract the intent extra
        campaign?.let {
            LaunchParameters.term = it
        }

        val forwardto = activity.intent.getStringExtra("forwardto") // Extract the intent extra
        forwardto?.let {
            LaunchParameters.action = it
        }

        val forwardTo = activity.intent.getStringExtra("forwardTo") // Extract the intent extra
        forwardTo?.let {
            LaunchParameters.action = it
        }

        val affiliateid = activity.intent.getStringExtra("affiliateid") // Extract the intent extra
        affiliateid?.let {
            LaunchParameters.campaign = it
        }

        val affiliateId = activity.intent.getStringExtra("affiliateId") // Extract the intent extra
        affiliateId?.let {
            LaunchParameters.campaign = it
        }

        val data = activity.intent.getStringExtra("data") // Extract the intent extra
        data?.let {
            LaunchParameters.payload = it
        }

        val route = activity.intent.getStringExtra("route") // Extract the intent extra
        route?.let {
            LaunchParameters.content = it
        }
    }
}
