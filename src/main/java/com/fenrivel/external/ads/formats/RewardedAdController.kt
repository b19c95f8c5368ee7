/*
 * Drives a MAX rewarded ad: loads it, shows it, and reports rewards and errors to the callbacks
 * from the latest showAd. After each hide, display failure or load failure it starts a new load on
 * its own. Each loadAd fetches the instance for the given unit id and registers this controller as
 * its listener again. Failed loads retry with exponential backoff, and the exponent resets after a
 * successful load.
 */
package com.fenrivel.external.ads.formats

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.fenrivel.external.ads.core.AdsErrorStatus
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class RewardedAdController : MaxRewardedAdListener {

    private var onRewardCallback: ((Boolean, Int) -> Unit)? = null
    private var onErrorCallback: ((AdsErrorStatus) -> Unit)? = null

    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Counts consecutive load failures and drives the retry delay; it returns to zero in
     * onAdLoaded.
     */
    private var retryDelayExponent: Double = 0.0

    private fun createRewardedAd(adUnitId: String, activity: Activity) {
        // getInstance runs on every load, and its result replaces the field.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
        rewardedAd.setListener(this)
    }

    fun isReady(): Boolean {
        if (!this::rewardedAd.isInitialized)
            return false

        return rewardedAd.isReady
    }

    fun loadAd(adUnitId: String, activity: Activity) {
        createRewardedAd(adUnitId, activity)
        rewardedAd.loadAd()
    }

    fun showAd(id: String, onReward: ((Boolean, Int) -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?) {
        onReward?.let { onRewardCallback = onReward }
        onError?.let { onErrorCallback = onError }

        // Needs a prior loadAd, since rewardedAd is set only there.
        rewardedAd.showAd(id)
    }

    override fun onAdClicked(ad: MaxAd?) {
        Log.d("TAG", " ad clicked")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Log.d("TAG", "ad displayed")
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        Log.d("TAG", "Hello world: User rewarded")
        // The reward passed in is not read; the callback always gets true and a fixed amount.
        onRewardCallback?.invoke(true, 69)
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
        Log.d("TAG", "Rewarded started")
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        Log.d("TAG", "Rewarded completed")
    }

    override fun onAdHidden(ad: MaxAd?) {
        Log.d("TAG", "Hello world: Ad hidden")
        // Reloading on hide readies the next rewarded ad without another loadAd call from outside.
        rewardedAd.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd?) {
        Log.d("TAG", "Ad loaded")
        retryDelayExponent = 0.0
    }

    override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
        Log.d("TAG", "Ad loaded failed")

        // Retry with exponential backoff, capped at 2^6 seconds
        retryDelayExponent++
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(6.0.coerceAtMost(retryDelayExponent)).toLong())

        // Handler() binds to the Looper of the calling thread, so the retry runs on the thread
        // that delivered this callback.
        Handler().postDelayed({
            rewardedAd.loadAd()
        }, retryDelay)

        var error = AdsErrorStatus.GenericError

        when (maxError?.code) {
            -1000 -> error = AdsErrorStatus.NoConnection
            204 -> error = AdsErrorStatus.NoAdsToShow
        }

        // Callers hear of every failed attempt, retries included, after the next retry has been
        // scheduled.
        onErrorCallback?.invoke(error)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {
        // The reload is requested before any reporting, and a null error reloads without calling
        // onError.
        rewardedAd.loadAd()
        Log.d("REWARDEDVIDEO", "onRewardedVideoAdShowFailed")
        if (maxError != null) {
            Log.d("RVAdShowFailed", "error code: ${maxError.code}" )

            var error = AdsErrorStatus.GenericError

            when (maxError.code) {
                -1000 -> error = AdsErrorStatus.NoConnection
                204 -> error = AdsErrorStatus.NoAdsToShow
            }

            onErrorCallback?.invoke(error)
        }
    }
}
