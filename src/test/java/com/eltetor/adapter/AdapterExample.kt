/*
 * Plays MAX's part for EltetorMediationAdapter under Robolectric and prints every adapter callback
 * it gets. The test runs one path in order: it initializes the adapter with the local server's
 * key, loads and shows an interstitial, loads and shows a rewarded ad, and destroys the adapter.
 * Each step waits on the callbacks list through AdHost.runUntil, which also drives the main looper
 * and the services the SDK starts. closeUntil acts as the user, tapping close until the hidden
 * callback arrives.
 */
package com.eltetor.adapter

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.eltetor.mobileadssdk.AdHost
import com.eltetor.mobileadssdk.AdHost.runUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad SDK's start, doing MAX's part under Robolectric: creates EltetorMediationAdapter,
 * initializes it with its server parameters, loads and shows an interstitial and a rewarded ad
 * from the local ad server stand-in, and prints each adapter callback.
 * Run: mvn -B -o test -Dtest=AdapterExample
 */
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class AdapterExample {
    private val callbacks = ArrayList<String>()

    /**
     * Records before printing, since the waits below test the list, not the output.
     */
    private fun print(callback: String) {
        callbacks.add(callback)
        println("MAX adapter callback: $callback")
    }

    /**
     * Builds the response parameters MAX would pass; only the placement ID and the server
     * parameters are supplied, with an empty bundle by default.
     */
    private fun response(placementId: String, serverParameters: Bundle = Bundle()) = object : MaxAdapterResponseParameters {
        override fun getServerParameters() = serverParameters
        override fun getThirdPartyAdPlacementId() = placementId
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host's setting: the SDK's servers are the local stand-in.
        AdHost.prepare(activity)
        val adapter = EltetorMediationAdapter(AppLovinSdk())
        print("sdk ${adapter.sdkVersion}, adapter ${adapter.adapterVersion}")

        val initialization = object : MaxAdapterInitializationParameters {
            // app_id is AdHost.API_KEY, the key AdHost's server was started with.
            override fun getServerParameters() = Bundle().apply { putString("app_id", AdHost.API_KEY) }
        }
        adapter.initialize(initialization, activity) { status, message -> print("onCompletion $status $message") }
        // INITIALIZED_ matches both the success and the failure status names, so the wait ends on
        // either outcome and the test goes on regardless.
        runUntil { callbacks.any { "INITIALIZED_" in it } }

        val interstitialListener = object : MaxInterstitialAdapterListener {
            override fun onInterstitialAdLoaded() = print("onInterstitialAdLoaded")
            override fun onInterstitialAdLoadFailed(error: MaxAdapterError) = print("onInterstitialAdLoadFailed $error")
            override fun onInterstitialAdDisplayed() = print("onInterstitialAdDisplayed")
            override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) = print("onInterstitialAdDisplayFailed $error")
            override fun onInterstitialAdClicked() = print("onInterstitialAdClicked")
            override fun onInterstitialAdHidden() = print("onInterstitialAdHidden")
        }
        val interstitial = response("inline-example")
        adapter.loadInterstitialAd(interstitial, activity, interstitialListener)
        // The prefix covers both onInterstitialAdLoaded and onInterstitialAdLoadFailed, so a
        // failed load ends the wait too.
        runUntil { callbacks.any { it.startsWith("onInterstitialAdLoad") } }
        adapter.showInterstitialAd(interstitial, activity, interstitialListener)
        closeUntil("onInterstitialAdHidden")

        val rewardedListener = object : MaxRewardedAdapterListener {
            override fun onRewardedAdLoaded() = print("onRewardedAdLoaded")
            override fun onRewardedAdLoadFailed(error: MaxAdapterError) = print("onRewardedAdLoadFailed $error")
            override fun onRewardedAdDisplayed() = print("onRewardedAdDisplayed")
            override fun onRewardedAdDisplayFailed(error: MaxAdapterError) = print("onRewardedAdDisplayFailed $error")
            override fun onRewardedAdClicked() = print("onRewardedAdClicked")
            override fun onRewardedAdHidden() = print("onRewardedAdHidden")
            override fun onRewardedAdVideoStarted() = print("onRewardedAdVideoStarted")
            override fun onRewardedAdVideoCompleted() = print("onRewardedAdVideoCompleted")
            override fun onUserRewarded(reward: MaxReward) = print("onUserRewarded ${reward.amount} ${reward.label}")
        }
        // This response also carries amount 50 and currency coins as server parameters.
        val rewarded = response("wrapper-example", Bundle().apply { putInt("amount", 50); putString("currency", "coins") })
        adapter.loadRewardedAd(rewarded, activity, rewardedListener)
        runUntil { callbacks.any { it.startsWith("onRewardedAdLoad") } }
        adapter.showRewardedAd(rewarded, activity, rewardedListener)
        // Each pass advances the looper clock by 100 ms instead of 10, so the video's playing time
        // runs through in fewer passes within runUntil's 30-second limit.
        runUntil(stepMs = 100) { callbacks.any { it.startsWith("onUserRewarded") } }
        closeUntil("onRewardedAdHidden")
        adapter.onDestroy()
    }

    /**
     * The user's part: taps close whenever the ad lets them (an interstitial closed early is
     * skipped to its end card first) until [callback] arrives.
     */
    private fun closeUntil(callback: String) = runUntil(stepMs = 100) {
        // The safe calls make this a no-op until the SDK has started an ad screen, and the click
        // happens only while close is enabled.
        AdHost.adScreen?.get()?.closeAndCountdownView?.takeIf { it.isCloseEnabled }?.performClick()
        // The lambda's value is the stop test: runUntil keeps idling the looper until the callback
        // has been recorded.
        callback in callbacks
    }
}
