// Stand-in for the IAB Open Measurement SDK (partner-only, not on a public repository), under the
// names the ad SDK gives it. A session runs the OM SDK script in its own WebView and publishes the
// ad's events into it, as the real SDK does.
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.view.View
import android.webkit.WebView
import java.net.URL
import com.eltetor.mobileadssdk.common.SdkLogger
import org.json.JSONObject

internal class OmidActivation {
    var active = false
    var context: Context? = null

    fun activate(context: Context) {
        this.context = context
        active = true
    }

    companion object {
        val instance = OmidActivation()
    }
}

internal object OmidAvailability {
    fun isAvailable() = OmidActivation.instance.active
}

internal enum class OmidOwner { NATIVE, JAVASCRIPT, NONE }

internal enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

internal enum class VastPosition { PREROLL, MIDROLL, POSTROLL, STANDALONE }

internal class OmidSessionConfig(val impressionOwner: OmidOwner)

internal class OmidPartner(val name: String = "Eltetor", val version: String = "2.0.0")

internal class OmidVerificationResource(val vendorKey: String?, val url: URL, val parameters: String?)

internal class OmidSessionContext(
    val partner: OmidPartner,
    val script: String,
    val verificationResources: List<OmidVerificationResource>
)

internal class OmidStatePublisher(private val sessionContext: OmidSessionContext) {
    val webView: WebView by lazy {
        WebView(OmidActivation.instance.context!!).apply {
            settings.javaScriptEnabled = true
            val scripts = sessionContext.verificationResources.joinToString("") { "<script src=\"${it.url}\"></script>" }
            loadDataWithBaseURL(null, "<script>${sessionContext.script}</script>$scripts", "text/html", "UTF-8", null)
        }
    }
}

internal class OmidAdSession(val config: OmidSessionConfig, sessionContext: OmidSessionContext) {
    class Publisher {
        var adEvents: OmidImpressionHandle? = null
    }

    val publisher = Publisher()
    val statePublisher = OmidStatePublisher(sessionContext)
    val isNativeAdSession get() = config.impressionOwner == OmidOwner.NATIVE
    var loadedEventSent = false
    var started = false
    var finished = false
    var adView: View? = null
    val obstructions = ArrayList<View>()

    fun registerAdView(view: View) {
        adView = view
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, reason: String) {
        // The view is added even if already present; the OM SDK skips a view already registered
        // and rejects a reason over 50 characters.
        obstructions.add(view)
        OmidJsBridge.callJs(statePublisher.webView, "addFriendlyObstruction", JSONObject().put("purpose", purpose.name).put("reason", reason))
    }

    fun start() {
        if (started) return
        started = true
        OmidJsBridge.callJs(statePublisher.webView, "startSession", JSONObject().put("owner", config.impressionOwner.name))
    }

    fun finish() {
        if (finished) return
        finished = true
        OmidJsBridge.callJs(statePublisher.webView, "finishSession", JSONObject())
    }
}

internal class OmidImpressionHandle(val adSession: OmidAdSession) {
    fun impressionOccurred() {
        OmidVerifier.verify(adSession)
        OmidJsBridge.callJs(adSession.statePublisher.webView, "publishImpressionEvent", JSONObject())
    }
}

/**
 * The media events of a session (the OM SDK's MediaEvents).
 */
internal class OmidMediaEvents private constructor(val adSession: OmidAdSession) {
    private fun publish(type: String, data: JSONObject = JSONObject()) {
        OmidVerifier.verify(adSession)
        OmidJsBridge.callJs(adSession.statePublisher.webView, "publishMediaEvent", data.put("type", type))
    }

    /**
     * No range checks here; the OM SDK throws for a duration that is not positive or a volume
     * outside 0 to 1.
     */
    fun start(duration: Float, volume: Float) = publish("start", JSONObject().put("duration", duration.toDouble()).put("mediaPlayerVolume", volume.toDouble()))
    fun volumeChange(volume: Float) = publish("volumeChange", JSONObject().put("mediaPlayerVolume", volume.toDouble()))
    fun firstQuartile() = publish("firstQuartile")
    fun midpoint() = publish("midpoint")
    fun thirdQuartile() = publish("thirdQuartile")
    fun complete() = publish("complete")
    fun pause() = publish("pause")
    fun resume() = publish("resume")
    fun skipped() = publish("skipped")

    companion object {
        // Only a null session is rejected here; the OM SDK's createMediaEvents also throws for a
        // session already started or finished.
        fun create(adSession: OmidAdSession?): OmidMediaEvents = OmidMediaEvents(OmidPreconditions.checkNotNull(adSession, "AdSession is null"))
    }
}

internal object OmidPreconditions {
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw IllegalArgumentException(message)

    fun checkSession(session: OmidAdSession) {
        if (!session.started) throw IllegalStateException("AdSession is not started")
        if (session.finished) throw IllegalStateException("AdSession is finished")
    }
}

internal object OmidVerifier {
    fun verify(session: OmidAdSession) {
        if (session.finished) throw IllegalStateException("AdSession is finished")
    }
}

internal object OmidLogger {
    fun logError(message: String, e: Exception) = SdkLogger.error("BMAS:OMID", message, e)
}

/**
 * Calls a function of the OM SDK script in the session's WebView with JSON arguments.
 */
internal object OmidJsBridge {
    fun callJs(webView: WebView, method: String, vararg args: JSONObject) {
        val call = "omidBridge.$method(${args.joinToString(",")})"
        webView.post { webView.evaluateJavascript(call, null) }
    }
}

