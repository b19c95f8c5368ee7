package com.eltetor.mobileadssdk

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.internal.EltetorInternal
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import com.eltetor.standin.LocalAdServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment

/**
 * Does the host's part for the ad SDK under Robolectric: points the SDK at the local ad server,
 * runs the services the SDK starts and the main looper, and records an ad's callbacks.
 */
internal object AdHost {
    const val API_KEY = "0f8e6a52-4c1b-4d3e-9a7f-2b5c8d1e6f30"

    val server: LocalAdServer by lazy { LocalAdServer(API_KEY).apply { start(5000, true) } }

    private var downloadService: ServiceController<EltetorDownloadService>? = null

    /** The ad screen the SDK last started, as the host launched it. */
    var adScreen: ActivityController<FullscreenAdActivity>? = null

    /** The other activities the SDK started, e.g. a click-through, by their data. */
    val openedUrls = ArrayList<String>()

    /** Initializes the SDK against the local server and returns the final status and message. */
    fun initialize(context: Context, apiKey: String = API_KEY): Pair<EltetorMobileAds.InitializationStatus, String?> {
        prepare(context)
        var result: Pair<EltetorMobileAds.InitializationStatus, String?>? = null
        EltetorMobileAds.initializeSdkWithCallback(context, apiKey, "2.0.0", "AppLovin") { status, message ->
            if (status != EltetorMobileAds.InitializationStatus.INITIALIZING) result = status to message
        }
        runUntil { result != null }
        return result!!
    }

    /** Sets up the device and points the SDK at the local server. */
    fun prepare(context: Context) {
        // The device is on a validated network, as the video downloads require.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The device's media volume is up.
        context.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        EltetorInternal.initUrl = server.initUrl
        EltetorInternal.adRequestUrl = server.adRequestUrl
        // Robolectric keeps the SDK's singletons between tests: the previous test's service goes.
        downloadService?.destroy()
        downloadService = null
        adScreen = null
        openedUrls.clear()
        if (System.getenv("ADS_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out
            com.eltetor.mobileadssdk.common.SdkLogger.setMinLevel(android.util.Log.DEBUG)
        }
    }

    /** Runs the main looper, [stepMs] of clock at a time, and the started services until [done]. */
    fun runUntil(stepMs: Long = 10, timeoutMs: Long = 30_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            startRequestedServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(2)
        }
    }

    private fun startRequestedServices() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = application.nextStartedActivity ?: break
            if (intent.component?.className == FullscreenAdActivity::class.java.name) {
                adScreen = Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup()
            } else {
                openedUrls.add(intent.dataString.toString())
            }
        }
        while (true) {
            val intent = application.nextStartedService ?: return
            if (intent.component?.className != EltetorDownloadService::class.java.name) continue
            val service = downloadService ?: Robolectric.buildService(EltetorDownloadService::class.java, intent).create()
            downloadService = service
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    /** Records each callback of an ad as text, e.g. "loaded" or "loadFailed: reason". */
    class Recorder : RewardedAd.RewardedAdListener() {
        val events = ArrayList<String>()

        override fun onAdLoaded(adUnitId: String) { events.add("loaded") }
        override fun onAdLoadFailed(adUnitId: String, reason: String?) { events.add("loadFailed: $reason") }
        override fun onAdShowFailed(adUnitId: String, reason: String?) { events.add("showFailed: $reason") }
        override fun onAdVideoStarted(adUnitId: String) { events.add("videoStarted") }
        override fun onAdVideoCompleted(adUnitId: String) { events.add("videoCompleted") }
        override fun onAdOpened(adUnitId: String) { events.add("opened") }
        override fun onAdImpression(adUnitId: String) { events.add("impression") }
        override fun onAdClicked(adUnitId: String) { events.add("clicked") }
        override fun onAdClosed(adUnitId: String) { events.add("closed") }
        override fun onUserRewarded(adUnitId: String) { events.add("rewarded") }

        /** The same recording as an interstitial's listener. */
        val interstitial = object : InterstitialAd.InterstitialAdListener() {
            override fun onAdLoaded(adUnitId: String) = this@Recorder.onAdLoaded(adUnitId)
            override fun onAdLoadFailed(adUnitId: String, reason: String?) = this@Recorder.onAdLoadFailed(adUnitId, reason)
            override fun onAdShowFailed(adUnitId: String, reason: String?) = this@Recorder.onAdShowFailed(adUnitId, reason)
            override fun onAdVideoStarted(adUnitId: String) = this@Recorder.onAdVideoStarted(adUnitId)
            override fun onAdVideoCompleted(adUnitId: String) = this@Recorder.onAdVideoCompleted(adUnitId)
            override fun onAdOpened(adUnitId: String) = this@Recorder.onAdOpened(adUnitId)
            override fun onAdImpression(adUnitId: String) = this@Recorder.onAdImpression(adUnitId)
            override fun onAdClicked(adUnitId: String) = this@Recorder.onAdClicked(adUnitId)
            override fun onAdClosed(adUnitId: String) = this@Recorder.onAdClosed(adUnitId)
        }
    }
}
