/*
 * Handles ad requests sent from the web layer through a Cordova callback. It reads the first
 * element of the argument array into a request and then runs the rewarded video, interstitial or
 * banner handler that matches the request's action. Rewarded and interstitial work runs on the
 * activity's UI thread and replies with small JSON bodies that Gson builds from the result
 * classes. After every show attempt, whatever its outcome, the same ad unit is loaded again so
 * that a later request can find an ad ready. Each call rebuilds the webview helper and stores the
 * view when one is given, and the rewarded close handler uses both.
 */
package com.fenrivel.base.messages.ads

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import app.logging.debugLog
import app.logging.logActivityMessage
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.user.UserSessionManager
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsProvider
import com.fenrivel.utils.helpers.NativeConfig
import com.fenrivel.utils.helpers.hideBanner
import com.fenrivel.utils.helpers.showBanner
import com.google.gson.Gson
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import platform.core.base.sdk.banner.KeyboardWatcher
import platform.core.base.webview.WebviewManagement

class AdsMessage {
    /**
     * Koin resolves this lazily, the first time it is accessed.
     */
    private val adsService: AdsProvider by KoinJavaComponent.inject(AdsProvider::class.java)
    private lateinit var webviewManagement: WebviewManagement
    /**
     * Set only when a non-null view arrives, so readers must check isInitialized before use.
     */
    private lateinit var webView: View
    
    fun execute(callbackContext: CallbackContext, rawData: JSONArray, activity: Activity, view: View?)
    {
        // Rebuilt on every call, so the layout helper always works with the activity of the latest
        // request.
        webviewManagement = WebviewManagement(activity, KeyboardWatcher(activity));
        if (view != null) {
            webView = view;
        }
        
        // Only element 0 is read, and its JSON text is parsed again by Gson so that action strings
        // map to the enum through its SerializedName values.
        val data = rawData.getJSONObject(0).toString()
        val parsedData = Gson().fromJson(data, AdsBridgeRequest::class.java)
        
        
        // Gson turns an unknown action string into null, and the null branch does nothing, so such
        // a request gets no reply.
        when(parsedData.action)
        {
            // A request with no id falls back to the video_bonus_popup placement.
            EAdsBridgeAction.ShowRewardedVideo -> showRewardedVideo(parsedData.args.id ?: "video_bonus_popup", activity, callbackContext)
            EAdsBridgeAction.IsRewardedVideoReady -> {
                checkRewardedVideoReady(parsedData.args.id ?: "video_bonus_popup", activity, callbackContext)
            }
            EAdsBridgeAction.ShowInterstitial -> {
                showInterstitial(activity, callbackContext)
            }
            EAdsBridgeAction.ShowBanner -> {
                // The banner branches record the wanted state in UIActivity.bannerEnabled before
                // calling the helper, and they send no reply through the callback.
                UIActivity.bannerEnabled = true
                activity.showBanner(view!!, adsService, NativeConfig.getInstance().adBannerId)
            }
            EAdsBridgeAction.HideBanner -> {
                UIActivity.bannerEnabled = false
                activity.hideBanner(view!!, adsService, true)
            }
            null -> {}
        }
    }
    
    /**
     * Replies at once with {"ready": bool}. When the ad is not ready it also starts a load so that
     * a later check can succeed. The load callbacks are empty, so the load outcome is never
     * reported.
     */
    private fun checkRewardedVideoReady(adName: String, activity: Activity, callbackContext: CallbackContext) {
        activity.runOnUiThread {
            // A placement missing from the configured map uses the prefixed name, so "bonus"
            // becomes "vipspades_bonus".
            val adUnitId = NativeConfig.getInstance().adRewardedVideoIds[adName] ?: "vipspades_$adName";
            val isReady = adsService.isRewardedReady(adUnitId);
            val data = Gson().toJson(AdsMessageIsRewardedReady(isReady))
            callbackContext.success(JSONObject(data))
            if (!isReady) {
                adsService.loadRewarded(
                    adName, adUnitId, activity,
                    mapOf(
                        "data" to adName,
                        "userId" to UserSessionManager.userData!!.userProfile.id
                    ),
                    {
                    },
                    {
                    }
                )
            }
        }
    }
    
    /**
     * Shows the ad only if the unit is already loaded. Otherwise it replies with NoAdsToShow, and
     * both paths load the unit again.
     */
    private fun showRewardedVideo(
        adName: String,
        activity: Activity,
        callbackContext: CallbackContext,
    ) {
        // Without a configured unit id the placement name is used with a fixed prefix
        val adUnitId = NativeConfig.getInstance().adRewardedVideoIds[adName] ?: "vipspades_$adName";
        activity.runOnUiThread {
            if (adsService.isRewardedReady(adUnitId)) {
                adsService.showRewarded(adName, adUnitId, activity,
                    mapOf("data" to adName),
                    { shouldReward: Boolean, _: Int ->
                        activity.logActivityMessage("Rewarded video closed and shouldReward value is $shouldReward", true)
                        // A close sends success with {"reward": shouldReward}, so an ad that ends
                        // without a reward is still a success and the caller checks the flag.
                        val data = Gson().toJson(AdsMessageRewardedStatus(shouldReward))
                        callbackContext.success(JSONObject(data))
                        adsService.loadRewarded(adName, adUnitId, activity,
                            mapOf(
                                "data" to adName,
                                "userId" to UserSessionManager.userData!!.userProfile.id
                            ),
                            {
                            },
                            {
                            })
                        
                        // The check avoids reading the lateinit view when no view was ever passed.
                        // When a view is set, the layout is reset to offset 0 at the top after the
                        // ad closes.
                        if (this::webView.isInitialized) {
                            webviewManagement.adjustLayout(webView, 0, Gravity.TOP)
                        }
                    },
                    { adsError: AdsErrorStatus ->
                        activity.logActivityMessage("Rewarded video failed with $adsError code", false);
                        // The caller receives GenericError, while the provider's own status only
                        // goes to the log.
                        callbackContext.error(AdsErrorStatus.GenericError.toString())
                        adsService.loadRewarded(adName, adUnitId, activity,
                            mapOf(
                                "data" to adName,
                                "userId" to UserSessionManager.userData!!.userProfile.id
                            ),
                            {
                            },
                            {
                            })
                    })
            } else {
                val adsErrorCode = AdsErrorStatus.NoAdsToShow;
                debugLog("Rewarded video failed with $adsErrorCode code")
                callbackContext.error(adsErrorCode.toString())
                adsService.loadRewarded(adName, adUnitId, activity,
                    mapOf(
                        "data" to adName,
                        "userId" to UserSessionManager.userData!!.userProfile.id
                    ),
                    {
                    },
                    {
                    })
            }
        }
    }
    
    /**
     * Success is sent only after the interstitial closes. A failure during showing is logged and
     * triggers a reload, but it sends no reply.
     */
    private fun showInterstitial(activity: Activity, callbackContext: CallbackContext) {
        activity.runOnUiThread {
            // Readiness is checked without a unit id, but showing and loading pass the configured
            // interstitial id.
            if (adsService.isInterstitialReady()) {
                Log.d("Ads", "Interstitial showing");
                adsService.showInterstitial(NativeConfig.getInstance().adInterstitialId, activity,
                    {
                        Log.d("Ads", "Interstitial closed and loading new interstitial");
                    adsService.loadInterstitial(NativeConfig.getInstance().adInterstitialId, activity);
                    callbackContext.success()
                }, { adsErrorCode: AdsErrorStatus  ->
                    debugLog("Interstitial load failed with $adsErrorCode code");
                    adsService.loadInterstitial(NativeConfig.getInstance().adInterstitialId, activity);
                })
            } else {
                val adsErrorCode = AdsErrorStatus.NoAdsToShow;
                debugLog("Interstitial load failed with $adsErrorCode code");
                callbackContext.error(adsErrorCode.toString())
                adsService.loadInterstitial(NativeConfig.getInstance().adInterstitialId, activity);
            }
        }
    }
}
