/*
 * Implements AdsProvider on top of the AppLovin MAX SDK by passing each ad call to one of three
 * format controllers, each built lazily on first use and then kept for the module's lifetime.
 * Initialization configures the shared SDK instance and reports back through a callback. Loads and
 * shows then go through the matching controller, which keeps its own ad object and the callbacks
 * from the latest show or banner request. Showing an interstitial or rewarded ad needs an earlier
 * load of that format, because the controllers build their ad objects only in loadAd.
 */
package com.fenrivel.external.ads

import android.app.Activity
import android.view.View
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsHandle
import com.fenrivel.external.ads.core.AdsProvider
import com.fenrivel.external.ads.core.AdsSizes
import com.fenrivel.external.ads.formats.BannerAdController
import com.fenrivel.external.ads.formats.InterstitialAdController
import com.fenrivel.external.ads.formats.RewardedAdController

class MaxAdsModule : AdsProvider {

    private val interstitialsService by lazy {
        InterstitialAdController()
    }

    private val bannersService by lazy {
        BannerAdController()
    }

    private val rewardedAdService by lazy {
        RewardedAdController()
    }

    /**
     * The getters return the same lazy instances every time, so ad objects and stored callbacks
     * carry over from one call to the next.
     */
    private fun getBanners(): BannerAdController {
        return bannersService
    }

    private fun getInterstitials(): InterstitialAdController {
        return interstitialsService
    }

    private fun getRewardedAds(): RewardedAdController {
        return rewardedAdService
    }

    /**
     * Invokes the function when it is present, so a null function does nothing; the configuration
     * is accepted to match the shape of the initialization callback.
     */
    private fun runOnInitialized(function: (() -> Unit)?, configurations: AppLovinSdkConfiguration) {
        function?.invoke()
    }

    /**
     * Readiness reflects the rewarded ad that the controller loaded last, and is false before any
     * load.
     */
    override fun isRewardedReady(id: String): Boolean {
        return getRewardedAds().isReady()
    }

    override fun loadInterstitial(id: String, activity: Activity) {
        getInterstitials().loadAd(id, activity)
    }

    override fun createBanner(
        id: String,
        activity: Activity,
        bannerSize: AdsSizes,
        onLoaded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ): View {
        // The caller must add the returned View to a layout, and onLoaded and onError replace the
        // callbacks of earlier banner requests.
        return getBanners().getBannerView(id, activity, bannerSize, onLoaded, onError)
    }

    override fun showInterstitial(
        id: String,
        activity: Activity,
        onClosed: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ) {
        // Shows the interstitial built by the first loadInterstitial, passing id as the placement.
        getInterstitials().showAd(id, onClosed, onError)
    }

    override fun removeBanner(view: View) {}

    override fun showRewarded(placementId: String, adUnitId: String, activity: Activity, customData: Map<String, String>, onReward: (Boolean, Int) -> Unit, onError: (AdsErrorStatus) -> Unit) {
        // placementId becomes the show placement, while loadRewarded uses adUnitId to choose the
        // ad unit.
        getRewardedAds().showAd(placementId, onReward, onError)
    }

    override fun loadRewarded(placementId: String, adUnitId: String, activity: Activity, customData: Map<String, String>, onLoaded: () -> Unit, onError: (AdsErrorStatus) -> Unit) {
        getRewardedAds().loadAd(adUnitId, activity)
    }

    /**
     * The user identifier and mediation provider are set on the shared SDK instance before
     * initializeSdk. onInitialized runs only from the initialization callback, once the SDK hands
     * back its configuration.
     */
    override fun initializeSdk(appId: String, activity: Activity, userId: String, testMode: Boolean, onInitialized: () -> Unit) {
        // Each getInstance call uses the application context, so the settings made here reach the
        // same instance that initializes below.
        AppLovinSdk.getInstance(activity.applicationContext).setUserIdentifier(userId)
        AppLovinSdk.getInstance(activity.applicationContext).mediationProvider = "max"
        AppLovinSdk.getInstance(activity.applicationContext)
            .initializeSdk { configuration -> runOnInitialized(onInitialized, configuration) }
    }

    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}

    /**
     * Stays false until loadInterstitial has run at least once.
     */
    override fun isInterstitialReady(): Boolean {
        return getInterstitials().isReady()
    }

    override fun setAdsListener(handle: AdsHandle) {
    }
}
