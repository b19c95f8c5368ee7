// Stand-in for the Eltetor ad servers (SDK init at server.eltetor.com, ad requests at
// server.adsdk.example) and the ad content they point to: VAST documents, media, images, the VPAID
// creative and tracking pixels. An HTTP server on 127.0.0.1; EltetorInternal.initUrl and
// adRequestUrl are pointed at it.
package com.eltetor.standin

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Binding port 0 lets the system pick a free port, so unlike the fixed hosts this stands in for,
 * the URLs below are known only after start; until then NanoHTTPD reports listeningPort as -1.
 */
class LocalAdServer(private val apiKey: String) : NanoHTTPD("127.0.0.1", 0) {
    val baseUrl get() = "http://127.0.0.1:$listeningPort"
    val initUrl get() = "$baseUrl/mediation-adapter/init"
    val adRequestUrl get() = "$baseUrl/vast/ad"

    /** Each tracking ping received, as "name?query". */
    val pings = CopyOnWriteArrayList<String>()

    /** Each media file request, by path. */
    val mediaRequests = CopyOnWriteArrayList<String>()

    /** The "max" timeout the init answer gives, which bounds an ad load. */
    @Volatile
    var maxTimeoutMs = 60_000

    /** How long the ad request answer is held back. */
    @Volatile
    var adRequestDelayMs = 0L

    /** How long a VAST document is held back. */
    @Volatile
    var vastDelayMs = 0L

    fun pingsNamed(name: String) = pings.filter { it.substringBefore('?') == name }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri
        return when {
            path == "/mediation-adapter/init" -> initialize(session)
            path == "/vast/ad" -> adRequest(session)
            path.startsWith("/vast/") -> vast(path.removePrefix("/vast/").removeSuffix(".xml"))
            path.startsWith("/media/") -> {
                mediaRequests.add(path)
                // Every media path gets these same bytes, so the two renditions in the inline
                // document differ only in their VAST attributes, not in the file the player
                // receives.
                newFixedLengthResponse(Response.Status.OK, "video/mp4", ByteArrayInputStream(VIDEO), VIDEO.size.toLong())
            }
            path.startsWith("/img/") -> newFixedLengthResponse(Response.Status.OK, "image/png", ByteArrayInputStream(PNG), PNG.size.toLong())
            path == "/vpaid/creative.js" -> newFixedLengthResponse(Response.Status.OK, "application/javascript", VPAID_CREATIVE)
            path.startsWith("/track/") -> {
                pings.add(path.removePrefix("/track/") + "?" + (session.queryParameterString ?: ""))
                newFixedLengthResponse(Response.Status.OK, "text/plain", "")
            }
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found")
        }
    }

    private fun body(session: IHTTPSession): JSONObject {
        val files = HashMap<String, String>()
        session.parseBody(files)
        return JSONObject(files["postData"] ?: "{}")
    }

    private fun authorized(session: IHTTPSession) = session.headers["authorization"] == "Bearer $apiKey"

    /** The SDK's config, for a known API key and a body naming the adapter. */
    private fun initialize(session: IHTTPSession): Response {
        val request = body(session)
        if (!authorized(session) || request.optString("adapter_name").isEmpty()) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", """{"can_continue":false}""")
        }
        val config = JSONObject()
            .put("can_continue", true)
            .put("datadog", 2)
            .put("omsdk", true)
            .put("timeouts", JSONObject().put("load", 10_000).put("read", 10_000).put("max", maxTimeoutMs))
        return newFixedLengthResponse(Response.Status.OK, "application/json", config.toString())
    }

    /**
     * The ad for a unit: the part of the unit id before any "-" names the VAST document; unit
     * "nofill" gets no ad.
     */
    private fun adRequest(session: IHTTPSession): Response {
        val request = body(session)
        if (adRequestDelayMs > 0) Thread.sleep(adRequestDelayMs)
        if (!authorized(session)) return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "Unauthorized")
        val document = request.getString("ad_unit_id").substringBefore('-')
        if (document == "nofill") return newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "")
        val answer = JSONObject().put("vast_url", "$baseUrl/vast/$document.xml").put("ad_request_id", UUID.randomUUID().toString())
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString())
    }

    private fun vast(name: String): Response {
        val template = VAST[name] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No VAST $name")
        if (vastDelayMs > 0) Thread.sleep(vastDelayMs)
        return newFixedLengthResponse(Response.Status.OK, "application/xml", template.replace("{B}", baseUrl))
    }

    private companion object {
        fun tracking(vararg events: String) = events.joinToString("") { """<Tracking event="$it">{B}/track/$it</Tracking>""" }

        val LINEAR_TRACKING = tracking(
            "loaded", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "mute", "unmute", "pause", "resume", "skip", "closeLinear"
        ) + """<Tracking event="progress" offset="00:00:05">{B}/track/progress5s</Tracking>"""

        val ICON = """<Icons><Icon program="AdChoices" width="20" height="20" xPosition="right" yPosition="top"
            offset="00:00:01" duration="00:00:04"><StaticResource creativeType="image/png">{B}/img/icon.png</StaticResource>
            <IconClicks><IconClickThrough>{B}/icon-landing</IconClickThrough><IconClickTracking>{B}/track/iconClick</IconClickTracking></IconClicks>
            <IconViewTracking>{B}/track/iconView</IconViewTracking></Icon></Icons>"""

        val END_CARD = """<Creative><CompanionAds><Companion width="480" height="320">
            <StaticResource creativeType="image/png">{B}/img/endcard.png</StaticResource>
            <CompanionClickThrough>{B}/endcard-landing</CompanionClickThrough>
            <CompanionClickTracking>{B}/track/companionClick</CompanionClickTracking>
            <TrackingEvents><Tracking event="creativeView">{B}/track/creativeView</Tracking></TrackingEvents>
            </Companion></CompanionAds></Creative>"""

        fun inline(mediaFiles: String, extras: String = "") = """<?xml version="1.0" encoding="UTF-8"?>
            <VAST version="4.1"><Ad id="1"><InLine><AdSystem>Local stand-in</AdSystem><AdTitle>Test ad</AdTitle>
            <AdServingId>serving-1</AdServingId>
            <Impression><![CDATA[{B}/track/impression?cb=[CACHEBUSTING]]]></Impression>
            <Error><![CDATA[{B}/track/error?code=[ERRORCODE]]]></Error>
            <Creatives><Creative id="c1"><UniversalAdId idRegistry="ad-id.org">UAID-1</UniversalAdId>
            <Linear><Duration>00:00:10</Duration><TrackingEvents>$LINEAR_TRACKING</TrackingEvents>
            <VideoClicks><ClickThrough>{B}/landing</ClickThrough><ClickTracking><![CDATA[{B}/track/click?pos=[CLICKPOS]]]></ClickTracking></VideoClicks>
            <MediaFiles>$mediaFiles</MediaFiles>$ICON</Linear></Creative>$END_CARD</Creatives>$extras
            </InLine></Ad></VAST>"""

        val VAST = mapOf(
            // Two renditions: the higher scoring one (mp4 at a bitrate within 700..1500) is meant to win.
            "inline" to inline(
                """<MediaFile delivery="progressive" type="video/mp4" width="320" height="180" bitrate="200">{B}/media/video-sd.mp4</MediaFile>
                <MediaFile delivery="progressive" type="video/mp4" width="640" height="360" bitrate="1000">{B}/media/video-hd.mp4</MediaFile>"""
            ),
            "wrapper" to """<?xml version="1.0" encoding="UTF-8"?>
                <VAST version="4.1"><Ad id="w"><Wrapper><AdSystem>Local stand-in</AdSystem>
                <VASTAdTagURI><![CDATA[{B}/vast/inline.xml]]></VASTAdTagURI>
                <Impression>{B}/track/wrapperImpression</Impression>
                <Error><![CDATA[{B}/track/wrapperError?code=[ERRORCODE]]]></Error>
                <Creatives><Creative><Linear><TrackingEvents>${tracking("start")}</TrackingEvents>
                <VideoClicks><ClickTracking>{B}/track/wrapperClick</ClickTracking></VideoClicks></Linear></Creative></Creatives>
                </Wrapper></Ad></VAST>""",
            "vpaid" to inline(
                """<MediaFile delivery="progressive" type="application/javascript" apiFramework="VPAID" width="640" height="360">{B}/vpaid/creative.js</MediaFile>"""
            ),
            // An InLine ad without a linear creative.
            "error" to """<?xml version="1.0" encoding="UTF-8"?>
                <VAST version="4.1"><Ad id="e"><InLine><AdSystem>Local stand-in</AdSystem>
                <Error><![CDATA[{B}/track/error?code=[ERRORCODE]]]></Error><Creatives>$END_CARD</Creatives></InLine></Ad></VAST>""",
            // No ad at all, only the document's error URL.
            "empty" to """<VAST version="4.1"><Error><![CDATA[{B}/track/noAd?code=[ERRORCODE]]]></Error></VAST>"""
        )

        /**
         * The "video": ten seconds of silence as an A-law WAV file, a placeholder the player
         * parses (labelled video/mp4 in the VAST documents).
         */
        val VIDEO: ByteArray = run {
            val samples = 8000 * 10
            val out = ByteArrayOutputStream()
            fun int(value: Int, bytes: Int) = repeat(bytes) { out.write((value shr (8 * it)) and 0xFF) }
            out.write("RIFF".toByteArray()); int(36 + samples, 4); out.write("WAVE".toByteArray())
            out.write("fmt ".toByteArray()); int(16, 4); int(6, 2); int(1, 2); int(8000, 4); int(8000, 4); int(1, 2); int(8, 2)
            out.write("data".toByteArray()); int(samples, 4)
            repeat(samples) { out.write(0xD5) }
            out.toByteArray()
        }

        /** A 1x1 grey PNG for the icon and end card. */
        val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="
        )

        /** The plainest VPAID 2.0 creative: a ten-second ad that reports its events. */
        const val VPAID_CREATIVE = """
function getVPAIDAd() {
  var handlers = {}, volume = 1, remaining = 10, timer = null;
  function fire(name) { if (handlers[name]) handlers[name](); }
  return {
    handshakeVersion: function () { return '2.0'; },
    subscribe: function (fn, name) { handlers[name] = fn; },
    initAd: function () { fire('AdLoaded'); },
    startAd: function () {
      fire('AdStarted'); fire('AdImpression'); fire('AdVideoStart');
      timer = setInterval(function () {
        remaining -= 1;
        if (remaining == 7) fire('AdVideoFirstQuartile');
        if (remaining == 5) fire('AdVideoMidpoint');
        if (remaining == 2) fire('AdVideoThirdQuartile');
        if (remaining <= 0) { clearInterval(timer); fire('AdVideoComplete'); }
      }, 1000);
    },
    pauseAd: function () { fire('AdPaused'); },
    resumeAd: function () { fire('AdPlaying'); },
    skipAd: function () { clearInterval(timer); fire('AdSkipped'); },
    stopAd: function () { clearInterval(timer); fire('AdStopped'); },
    getAdDuration: function () { return 10; },
    getAdRemainingTime: function () { return remaining; },
    getAdVolume: function () { return volume; },
    setAdVolume: function (v) { volume = v; fire('AdVolumeChange'); },
    getAdSkippableState: function () { return false; }
  };
}"""
    }
}
