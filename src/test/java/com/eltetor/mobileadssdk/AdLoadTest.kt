/*
 * Tests ad loading in the SDK against the local ad server that AdHost runs, covering
 * initialization, inline and wrapper loads, failing answers, timeouts and listener dispatch. Each
 * test initializes through AdHost, loads an ad under a unit ID of its own, and waits with runUntil
 * until the Recorder has what the asserts read. Where pings matter, it also waits for the server's
 * ping list. Results are read back from AdCache by unit ID. The server is one lazily started
 * object shared by all tests, so settings changed on it are reset in finally blocks.
 */
package com.eltetor.mobileadssdk

import com.eltetor.mobileadssdk.AdHost.Recorder
import com.eltetor.mobileadssdk.AdHost.runUntil
import com.eltetor.mobileadssdk.AdHost.server
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus
import com.eltetor.mobileadssdk.internal.AdCache
import com.eltetor.mobileadssdk.internal.ListenerRegistry
import com.eltetor.mobileadssdk.internal.VastAdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The SDK stands alone: a plain Application hosts it.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Takes the newest cache entry for the unit; the !! throws if nothing was cached under that
     * ID.
     */
    private fun cachedAd(unitId: String): VastAdData = AdCache.adsByUnitId[unitId]!!.last().adData

    @Test
    fun initializeSucceedsOnTheServerConfigAndFailsOnARefusedKey() {
        // A key the server does not know is tried first, and the failure message must carry the
        // 403 response code.
        val refused = AdHost.initialize(context, "00000000-0000-0000-0000-00000000dead")
        assertEquals(InitializationStatus.INITIALIZED_FAILURE, refused.first)
        assertTrue(refused.second!!, refused.second!!.contains("Response code: 403"))

        // Initializing again with the server's key succeeds with no message, so a failed init does
        // not block a later one.
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS to null, AdHost.initialize(context))
    }

    @Test
    fun interstitialLoadsThroughTheWholeChain() {
        AdHost.initialize(context)
        val recorder = Recorder()
        val ad = InterstitialAd("inline-load", context).apply { setAdListener(recorder.interstitial) }
        ad.load()
        // The ping is awaited along with the callback, so the test does not depend on which one
        // reaches its list first.
        runUntil { recorder.events.isNotEmpty() && server.pingsNamed("loaded").isNotEmpty() }

        assertEquals(listOf("loaded"), recorder.events)
        val adData = cachedAd("inline-load")
        // The best rendition is chosen and pre-downloaded.
        assertEquals("${server.baseUrl}/media/video-hd.mp4", adData.mediaUrl)
        // distinct removes repeat fetches of a file; of the renditions ending in hd.mp4, exactly
        // one path was requested.
        assertEquals(listOf("/media/video-hd.mp4"), server.mediaRequests.distinct().filter { it.endsWith("hd.mp4") })
        assertEquals("${server.baseUrl}/landing", adData.clickUrl)
        assertEquals(1, adData.clickTrackers.size)
        assertEquals(listOf("complete"), adData.completeEvents.map { it.label })
        assertEquals(1, adData.adConfigs.size)
        assertEquals(1000, adData.iconConfig!!.offset)
        // The preloading thread ends with the load.
        runUntil(timeoutMs = 5000) { Thread.getAllStackTraces().keys.none { it.name == "VideoPreloadingThread" } }
    }

    @Test
    fun rewardedLoadsThroughAWrapper() {
        AdHost.initialize(context)
        val recorder = Recorder()
        RewardedAd("wrapper-load", context).apply { setAdListener(recorder) }.load()
        runUntil { recorder.events.isNotEmpty() }

        assertEquals(listOf("loaded"), recorder.events)
        val adData = cachedAd("wrapper-load")
        // Each impression URL is cut to its last path segment without the query, leaving one
        // tracker from the ad and one from its wrapper, in that order; the click and error
        // trackers below are likewise two each.
        assertEquals(listOf("impression", "wrapperImpression"), adData.impressionEvents.map { it.content.substringAfterLast('/').substringBefore('?') })
        assertEquals(2, adData.clickTrackers.size)
        assertEquals(2, adData.errorTrackers.size)
    }

    @Test
    fun badVastFailsWithItsErrorAndErrorPings() {
        AdHost.initialize(context)
        val recorder = Recorder()
        InterstitialAd("error-load", context).apply { setAdListener(recorder.interstitial) }.load()
        runUntil { recorder.events.isNotEmpty() && server.pingsNamed("error").isNotEmpty() }

        // single() also asserts that exactly one callback came; the event text is passed as the
        // assert's message.
        assertTrue(recorder.events.single(), recorder.events.single().startsWith("loadFailed: Linear ad not found"))
        // One error ping goes out, carrying code 401.
        assertEquals(listOf("error?code=401"), server.pingsNamed("error"))
    }

    @Test
    fun emptyAnswersFail() {
        AdHost.initialize(context)
        val noFill = Recorder()
        InterstitialAd("nofill", context).apply { setAdListener(noFill.interstitial) }.load()
        val noAd = Recorder()
        RewardedAd("empty-load", context).apply { setAdListener(noAd) }.load()
        runUntil { noFill.events.isNotEmpty() && noAd.events.isNotEmpty() && server.pingsNamed("noAd").isNotEmpty() }

        // A 204 answer fails with the response code and message in the reason.
        assertEquals(listOf("loadFailed: No ads available. Response code: 204; Message: No Content"), noFill.events)
        assertTrue(noAd.events.single(), noAd.events.single().startsWith("loadFailed: VAST XML doesn't contain any <Ad> tags"))
        assertEquals(listOf("noAd?code=101"), server.pingsNamed("noAd"))
    }

    @Test
    fun loadTimesOutAfterTheServersMaxTimeout() {
        // Set before initialize, so the config the SDK gets carries the 1000 ms limit; the 3000 ms
        // ad request delay below then overruns it.
        server.maxTimeoutMs = 1000
        try {
            AdHost.initialize(context)
            server.adRequestDelayMs = 3000
            val recorder = Recorder()
            InterstitialAd("inline-timeout", context).apply { setAdListener(recorder.interstitial) }.load()
            runUntil(stepMs = 50) { recorder.events.isNotEmpty() }
            assertEquals(listOf("loadFailed: Loading timed out after: 1000ms"), recorder.events)
        } finally {
            // Restored because the server object outlives this test.
            server.maxTimeoutMs = 60_000
            server.adRequestDelayMs = 0
        }
    }

    @Test
    fun aSlowVastTimesOut() {
        AdHost.initialize(context)
        // A 5500 ms VAST delay overruns the 5000 ms limit named in the expected message.
        server.vastDelayMs = 5500
        try {
            val recorder = Recorder()
            InterstitialAd("inline-slow", context).apply { setAdListener(recorder.interstitial) }.load()
            runUntil { recorder.events.isNotEmpty() }
            assertTrue(recorder.events.single(), recorder.events.single().startsWith("loadFailed: VAST loading timed out after 5000ms"))
        } finally {
            server.vastDelayMs = 0
        }
    }

    @Test
    fun aListenerRegisteredDuringAnEventDoesNotBreakIt() {
        val received = ArrayList<String>()
        val later = object : ListenerRegistry.EventListener {
            override fun onEvent(event: ListenerRegistry.AdEvent) { received.add("later") }
        }
        val first = object : ListenerRegistry.EventListener {
            override fun onEvent(event: ListenerRegistry.AdEvent) {
                received.add("first")
                // Registered during dispatch, so it must not receive the event being dispatched,
                // only the next one.
                ListenerRegistry.register(later, -42)
            }
        }
        ListenerRegistry.register(first, -42)
        ListenerRegistry.dispatchWithDefaults(-42, ListenerRegistry.AdEvent.EventType.AD_LOADED)
        ListenerRegistry.dispatchWithDefaults(-42, ListenerRegistry.AdEvent.EventType.AD_CLOSED)
        // AD_LOADED reaches only first, while AD_CLOSED reaches first and then later, in
        // registration order.
        assertEquals(listOf("first", "first", "later"), received)
    }
}
