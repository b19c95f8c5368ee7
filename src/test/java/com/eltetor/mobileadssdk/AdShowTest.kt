/*
 * Tests showing loaded ads: a rewarded video played to its end card, taps on the ad, mute and
 * icon, an interstitial closed early, a VPAID ad driven through its page's JavaScript bridge, and
 * a show with nothing loaded. setUp starts a host activity, initializes the SDK through AdHost and
 * clears the server's pings, so each test counts only its own. Most tests load through loaded(),
 * call show, then act on the views of the ad screen AdHost launched for the SDK while runUntil
 * drives the looper.
 */
package com.eltetor.mobileadssdk

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.eltetor.mobileadssdk.AdHost.Recorder
import com.eltetor.mobileadssdk.AdHost.runUntil
import com.eltetor.mobileadssdk.AdHost.server
import com.eltetor.mobileadssdk.common.VpaidJsInterface
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.internal.AdCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class AdShowTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdHost.initialize(host)
        // Initialization's own pings are dropped so the counts below start at zero.
        server.pings.clear()
    }

    /**
     * The screen AdHost built for the last ad activity the SDK started; the !! throws if none has
     * started.
     */
    private val screen get() = AdHost.adScreen!!.get()

    private fun tap(view: View) {
        // x serves as both coordinates, so for a 400-pixel-wide view the tap lands at (200, 200).
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, x, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, x, 0))
    }

    private fun loaded(recorder: Recorder, load: () -> Unit) {
        load()
        runUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)
        // Cleared so the asserts after show see only the events of the show.
        recorder.events.clear()
    }

    @Test
    fun rewardedVideoPlaysToTheEndCardAndCloses() {
        val recorder = Recorder()
        val ad = RewardedAd("inline-show", host).apply { setAdListener(recorder) }
        loaded(recorder) { ad.load() }
        ad.show()
        runUntil { "closed" in recorder.events || "videoCompleted" in recorder.events }
        // The complete ping is awaited on its own, stepping the clock 100 ms per pass.
        runUntil(stepMs = 100) { server.pingsNamed("complete").isNotEmpty() }

        assertEquals(listOf("opened", "videoStarted", "impression", "videoCompleted", "rewarded"), recorder.events)
        // Each tracking event is pinged exactly once over the whole play.
        for (name in listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "progress5s", "complete", "creativeView", "iconView")) {
            assertEquals(name, 1, server.pingsNamed(name).size)
        }
        assertEquals(View.VISIBLE, screen.endCardView!!.visibility)
        assertEquals(View.GONE, screen.mainAdView.visibility)
        screen.closeAndCountdownView.performClick()
        runUntil { "closed" in recorder.events && server.pingsNamed("closeLinear").isNotEmpty() }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clickMuteAndIconReachTheServer() {
        val recorder = Recorder()
        val ad = InterstitialAd("inline-click", host).apply { setAdListener(recorder.interstitial) }
        loaded(recorder) { ad.load() }
        ad.show()
        runUntil(stepMs = 50) { "impression" in recorder.events && screen.iconView != null }

        // Tapping the video opens the click-through, which AdHost records in openedUrls.
        tap(screen.mainAdView)
        // The user comes back from the click-through.
        AdHost.adScreen!!.pause().resume()
        screen.muteButtonView.performClick()
        screen.muteButtonView.performClick()
        // The icon's first child takes the tap; it opens the icon's landing page.
        tap(screen.iconView!!.getChildAt(0))
        runUntil { "clicked" in recorder.events && server.pingsNamed("unmute").isNotEmpty() && server.pingsNamed("iconClick").isNotEmpty() && server.pingsNamed("resume").isNotEmpty() }

        assertTrue(recorder.events.toString(), "clicked" in recorder.events)
        assertTrue(server.pingsNamed("click").single().startsWith("click?pos="))
        assertEquals(1, server.pingsNamed("mute").size)
        assertEquals(1, server.pingsNamed("pause").size)
        // The ad's landing page and the icon's landing page were both opened as separate
        // activities.
        assertEquals(setOf("${server.baseUrl}/landing", "${server.baseUrl}/icon-landing"), AdHost.openedUrls.toSet())
    }

    @Test
    fun closingAnInterstitialEarlySkipsIt() {
        val recorder = Recorder()
        val ad = InterstitialAd("inline-skip", host).apply { setAdListener(recorder.interstitial) }
        loaded(recorder) { ad.load() }
        ad.show()
        // The close button is enabled once five seconds have played.
        runUntil(stepMs = 100) { AdHost.adScreen?.get()?.closeAndCountdownView?.isCloseEnabled == true }
        // A close before the video ends counts as a skip and brings up the end card, with no
        // complete ping.
        screen.closeAndCountdownView.performClick()
        runUntil { server.pingsNamed("skip").isNotEmpty() && screen.endCardView!!.visibility == View.VISIBLE }

        assertTrue(server.pings.toString(), server.pingsNamed("complete").isEmpty())
    }

    @Test
    fun vpaidAdLoadsAndShowsThroughItsPage() {
        val recorder = Recorder()
        val ad = InterstitialAd("vpaid-show", host).apply { setAdListener(recorder.interstitial) }
        ad.load()
        // The WebView's part: the player page finishes loading and its script calls the bridge.
        runUntil { AdCache.adsByUnitId["vpaid-show"] != null }
        val page: WebView = AdCache.adsByUnitId["vpaid-show"]!!.last().adData.vpaidConfig!!.vpaidView!!
        shadowOf(page).webViewClient.onPageFinished(page, "https://cdn.adsdk.example/")
        // Once the page has finished loading, the SDK loads a script call that passes the
        // creative's URL to loadVpaid.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.contains("loadVpaid(\"${server.baseUrl}/vpaid/creative.js\")"))
        val bridge = shadowOf(page).getJavascriptInterface("VpaidJsInterface") as VpaidJsInterface
        // The version handshake makes the SDK call initAd on the page; onAdLoaded then completes
        // the load.
        bridge.onHandshakeVersion("2.0")
        runUntil { shadowOf(page).lastLoadedUrl.startsWith("javascript:initAd(") }
        bridge.onAdLoaded()
        runUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)

        ad.show()
        runUntil { shadowOf(page).lastLoadedUrl == "javascript:startAd();" }
        bridge.onAdStarted()
        bridge.onAdImpression()
        bridge.onAdVideoStart()
        bridge.onAdVideoFirstQuartile()
        bridge.onAdVideoMidpoint()
        bridge.onAdVideoThirdQuartile()
        bridge.onAdVideoComplete()
        runUntil { server.pingsNamed("complete").isNotEmpty() && screen.closeAndCountdownView.isCloseEnabled }
        screen.closeAndCountdownView.performClick()
        runUntil { "closed" in recorder.events }

        // loaded stays in the list because this test never cleared it through loaded(); impression
        // precedes videoStarted because the bridge reported them in that order.
        assertEquals(listOf("loaded", "opened", "impression", "videoStarted", "videoCompleted", "closed"), recorder.events)
        for (name in listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile")) {
            assertEquals(name, 1, server.pingsNamed(name).size)
        }
    }

    @Test
    fun showWithoutALoadedAdFails() {
        val recorder = Recorder()
        val ad = InterstitialAd("inline-never-loaded", host).apply { setAdListener(recorder.interstitial) }
        // With nothing loaded, show fails at once with the first reason.
        ad.show()
        // An ad screen started without its ad reports the failure and ends.
        val intent = Intent(host, FullscreenAdActivity::class.java)
            .putExtra("AD_IDENTIFIER", ad.delegate.getAdIdentifier())
            .putExtra("UNIT_ID", "inline-never-loaded")
        val screen = Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().get()
        // Waits for the second failure, which the screen itself reports.
        runUntil { recorder.events.size == 2 }
        assertEquals(
            listOf("showFailed: Ad must be loaded first", "showFailed: Internal error. Couldn't get adData from cache"),
            recorder.events
        )
        assertTrue(screen.isFinishing)
    }
}
