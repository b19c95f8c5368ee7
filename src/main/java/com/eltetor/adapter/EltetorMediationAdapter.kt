/*
 * Bridges AppLovin MAX mediation to the Eltetor ads SDK for interstitial and rewarded formats.
 * initialize hands the server-supplied app_id to the Eltetor SDK and translates its initialization
 * status into MAX's status. Each load call creates a fresh Eltetor ad, stores it in a field,
 * attaches a listener that forwards each Eltetor event to the matching MAX callback, and then
 * starts loading. The show calls act only on that stored ad, so a show needs a prior load on the
 * same adapter instance. onDestroy drops both stored ads.
 */
package com.eltetor.adapter

import android.app.Activity
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.InterstitialAd
import com.eltetor.mobileadssdk.RewardedAd
import com.eltetor.mobileadssdk.common.SdkLogger

class EltetorMediationAdapter(appLovinSdk: AppLovinSdk) :
    MediationAdapterBase(appLovinSdk),
    MaxInterstitialAdapter,
    MaxRewardedAdapter {

    /**
     * Holds the ad from the latest loadInterstitialAd call. Each load replaces it, and
     * showInterstitialAd acts only on it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Holds the ad from the latest loadRewardedAd call. Each load replaces it, and showRewardedAd
     * acts only on it.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Tag passed to every SdkLogger.debug call in this adapter.
     */
    private val ADAPTER_LOG_TAG = "BMAS:ADPTR_APP_LOVIN"

    /**
     * Reports the Eltetor SDK version to MAX, not this adapter's own version.
     */
    override fun getSdkVersion(): String = EltetorMobileAds.getVersion()

    /**
     * Fixed adapter version; initialize also logs it and passes it to the Eltetor SDK through the
     * adapterVersion property.
     */
    override fun getAdapterVersion(): String = "2.0.0"

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener,
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Initializing Eltetor AppLovin adapter $adapterVersion")

        // getString returns null when app_id is absent, and the cast then throws, so
        // initialization fails before the Eltetor SDK is called.
        val appId = parameters.serverParameters.getString("app_id") as String

        // Passes the activity, app id, adapter version and the mediation name "AppLovin". The
        // result reaches MAX only through the callback below.
        EltetorMobileAds.initializeSdkWithCallback(
            activity,
            appId,
            adapterVersion,
            "AppLovin"
        ) { initializationStatus, message ->
            when (initializationStatus) {
                // Each handled Eltetor status maps to the MAX status of the same name. Only the
                // failure case passes Eltetor's message on to MAX.
                EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG, "Eltetor AppLovin adapter initialization successful")
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS,
                        null,
                    )
                }

                EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG, "Eltetor AppLovin adapter initialization failed: $message")
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                        message
                    )
                }

                // The interim INITIALIZING status is also forwarded, so MAX may receive this
                // before a final success or failure.
                EltetorMobileAds.InitializationStatus.INITIALIZING -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG, "Eltetor AppLovin adapter initializing")
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZING,
                        null,
                    )
                }

                else -> {} // no event
            }
        }
    }

    /**
     * Only clears the references and makes no Eltetor call on the ads. After this, both show
     * methods do nothing.
     */
    override fun onDestroy() {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Eltetor AppLovin adapter destroyed")
        interstitialAd = null
        rewardedAd = null
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxInterstitialAdapterListener: MaxInterstitialAdapterListener,
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Loading Interstitial ad")
        // MAX's third-party placement id for this ad unit becomes the Eltetor InterstitialAd's
        // placement.
        val placementId = parameters.thirdPartyAdPlacementId

        // Replaces any earlier interstitial without releasing it. Its listener still holds the MAX
        // listener from that earlier load.
        interstitialAd = InterstitialAd(placementId, activity)

        // The listener is attached before load() is called, so loaded or load-failed events raised
        // by load reach MAX.
        interstitialAd?.setAdListener(object : InterstitialAd.InterstitialAdListener() {
            override fun onAdClicked(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad clicked")
                maxInterstitialAdapterListener.onInterstitialAdClicked()
            }

            // An Eltetor close becomes MAX's hidden event.
            override fun onAdClosed(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad closed")
                maxInterstitialAdapterListener.onInterstitialAdHidden()
            }

            // MAX counts the ad as displayed on the Eltetor impression event, not when show() is
            // called.
            override fun onAdImpression(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad impression")
                maxInterstitialAdapterListener.onInterstitialAdDisplayed()
            }

            override fun onAdLoadFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad load failed: $message")
                // Load failures use INTERNAL_ERROR with adapter code 2 and Eltetor's message,
                // which may be null. The other failure paths use codes 1, 3 and 4.
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        2,
                        message
                    )
                )
            }

            override fun onAdLoaded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad loaded")
                maxInterstitialAdapterListener.onInterstitialAdLoaded()
            }

            override fun onAdShowFailed(adUnitId: String, message: String?) {
                // Show failures for interstitials are reported with adapter code 1.
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad show failed: $message")
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        1,
                        message
                    )
                )
            }
        })

        // Starts the request. Its outcome reaches MAX only through the listener set above.
        interstitialAd?.load()
    }

    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxInterstitialAdapterListener: MaxInterstitialAdapterListener,
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Show Interstitial ad")
        // The parameters, activity and listener passed here are unused; display events go to the
        // listener given at load. If no interstitial was loaded, or after onDestroy, nothing
        // happens and MAX gets no callback.
        interstitialAd?.show()
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxRewardedAdapterListener: MaxRewardedAdapterListener,
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Loading Rewarded ad")

        val placementId = parameters.thirdPartyAdPlacementId

        // Replaces any earlier rewarded ad, and configureReward then sets the reward from this
        // call's parameters.
        rewardedAd = RewardedAd(placementId, activity)
        // The reward handed to MAX is the one MAX configured for this ad unit.
        configureReward(parameters)

        // Attached before load() for the same reason as the interstitial listener, and it also
        // forwards the video and reward events.
        rewardedAd?.setAdListener(object : RewardedAd.RewardedAdListener() {
            override fun onAdClicked(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad clicked")
                maxRewardedAdapterListener.onRewardedAdClicked()
            }

            override fun onAdClosed(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad closed")
                maxRewardedAdapterListener.onRewardedAdHidden()
            }

            // As with interstitials, MAX counts the ad as displayed on Eltetor's impression event.
            override fun onAdImpression(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad impression")
                maxRewardedAdapterListener.onRewardedAdDisplayed()
            }

            override fun onAdLoadFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad load failed: $message")
                // Rewarded load failures use adapter code 4.
                maxRewardedAdapterListener.onRewardedAdLoadFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        4,
                        message
                    )
                )
            }

            override fun onAdLoaded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad loaded")
                maxRewardedAdapterListener.onRewardedAdLoaded()
            }

            override fun onAdShowFailed(adUnitId: String, message: String?) {
                // Rewarded show failures use adapter code 3.
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad show failed: $message")
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        3,
                        message
                    )
                )
            }

            // Video start and completion pass straight through to MAX with no reward logic
            // attached.
            override fun onAdVideoCompleted(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad video completed")
                maxRewardedAdapterListener.onRewardedAdVideoCompleted()
            }

            override fun onAdVideoStarted(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad video started")
                maxRewardedAdapterListener.onRewardedAdVideoStarted()
            }

            override fun onUserRewarded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId user rewarded")
                // The Eltetor event carries only the ad unit id, so the reward is the one configured
                // for the ad unit at load.
                maxRewardedAdapterListener.onUserRewarded(reward)
            }
        })

        // Starts the rewarded load once the reward and listener are in place.
        rewardedAd?.load()
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxRewardedAdapterListener: MaxRewardedAdapterListener,
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Show Rewarded ad")
        // Like showInterstitialAd, this ignores its arguments and does nothing when no rewarded ad
        // is stored.
        rewardedAd?.show()
    }
}
