package com.eltetor.mobileadssdk.internal

import android.net.Uri
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.internal.Tracker.EventDispatcher.fireEvents
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.xml.sax.InputSource
import java.io.StringReader
import java.net.HttpURLConnection
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Handles the VAST ad request pipeline:
 *  - Fetching VAST XML (with wrapper redirect support)
 *  - Parsing and keeping InLine elements
 *  - Selecting MediaFiles and building an [VastAdData]
 *  - Reporting errors as it goes
 *
 * A singleton instance is held in [VastLoader.instance].
 */
internal class VastLoader {
    /** Tracks how many wrapper redirects have occurred (limited to 10). */
    private var wrapperRedirectsCount = 0

    /** Index of the current Ad tag being processed when multiple Ad elements exist. */
    private var adTagIndex = 0

    /**
     * Parses an `<InLine>` VAST ad and constructs an [VastAdData].
     *
     * @param inLine parsed InLine ad element.
     * @param macroTrackingEvents temporarily list of tracking events used to fire
     * out-of-spec error tracking events when required (e.g. missing InLine element).
     * @param onError invoked with error message if the InLine ad can't be used.
     */
    suspend fun processInLine(
        inLine: InlineAd,
        macroTrackingEvents: MutableList<Tracker>,
        onError: (String) -> Unit
    ): VastAdData? {
        val adData = VastAdData()
        // The error URL and impressions are copied before validation, but adData is returned only
        // on success.
        adData.adServingId = inLine.adServingId
        adData.impressionEvents.addAll(inLine.impressions)

        val linearCreatives = inLine.linearCreatives
        if (linearCreatives.isEmpty()) {
            if (inLine.linearCreatives.isEmpty()) {
                (macroTrackingEvents + inLine.errors).fireEvents(errorCode = VastError.FILE_NOT_FOUND)

                val errorMessage = ErrorMessage.LINEAR_AD_NOT_FOUND.message
                onError(formatError(errorMessage))
            }
            return null
        }
        val linear = linearCreatives.first()

        adData.clickUrl = linear.clickThrough
        adData.universalAdId = linear.universalAdId

        if (linear.mediaFiles.isEmpty()) {
            val errorMessage = ErrorMessage.MEDIA_FILES_NOT_FOUND.message
            macroTrackingEvents.fireEvents(errorCode = VastError.FILE_NOT_FOUND)

            onError(formatError(errorMessage))
            return null
        }

        // Entries without a uri are dropped here. Every later choice, both the cached file and the
        // VPAID file, uses only this filtered list.
        val mediaFiles = linear.mediaFiles.filter { it.uri != null }
        val videoPreloader = VideoPreloader(ArrayList(mediaFiles))
        val preloadMediaFile = videoPreloader.currentMediaFile
        val requestedFile: Uri? = if (preloadMediaFile != null) {
            withContext(videoPreloader.handlerDispatcher) {
                videoPreloader.getVideoFromCache(preloadMediaFile)
            }
        } else {
            null
        }
        videoPreloader.thread.quitSafely()
        if (requestedFile != null) {
            adData.mediaUrl = requestedFile.toString()
        } else {
            val shorterSide = ScreenSize.getShorterSide()
            val longerSide = ScreenSize.getLongerSide()
            // Pick the VPAID media file with a JavaScript MIME type and the lowest size score for the screen
            val mediaFile = mediaFiles.filter { it.apiFramework == "VPAID" && it.uri != null && it.type in AdResource.javascriptMimeTypes }
                .minByOrNull { MediaMimeTypes.aspectDeviation(shorterSide, longerSide, it.width, it.height) }

            if (mediaFile != null) {
                // The uri is non-null because the filter above required it.
                val vpaidConfig = VpaidConfig(mediaFile.url!!)

                adData.mediaUrl = vpaidConfig.vpaidUrl
                adData.vpaidConfig = vpaidConfig
            }
        }

        // Here linear.mediaFiles is known to be non-empty, so an empty list means every media file
        // lacked a uri.
        if (mediaFiles.isEmpty()) {
            val errorMessage = ErrorMessage.MEDIA_FILE_URI_EMPTY.message
            (macroTrackingEvents + inLine.errors).fireEvents(
                linear.universalAdId,
                errorCode = VastError.FILE_NOT_FOUND
            )
            onError(formatError(errorMessage))
        } else if (adData.mediaUrl != null) {
            adData.duration = linear.duration

            addLinearTracking(linear, adData)

            val companionAdList = buildCompanions(inLine.companionAds, macroTrackingEvents, adData)
            adData.adConfigs.addAll(companionAdList)

            // Inline events are appended to the shared list that already carries the wrappers'
            // events. The full accumulated list is then copied into adData.
            macroTrackingEvents.addAll(inLine.errors)
            adData.errorTrackers.addAll(macroTrackingEvents)

            addVerifications(inLine, adData)

            return adData
        } else {
            (macroTrackingEvents + inLine.errors).fireEvents(
                linear.universalAdId,
                errorCode = VastError.WRONG_AD_TYPE_ERROR
            )

            // The message lists the types of all media files, including those that were dropped
            // for a missing uri.
            val errorMessage = ErrorMessage.UNSUPPORTED_MEDIA_FILES.format(
                linear.mediaFiles.map { it.type }.joinToString()
            )
            onError(formatError(errorMessage))
        }
        return null
    }

    /**
     * Fetches VAST XML from [url], follows wrapper redirects up to 10 levels,
     * and returns a parsed [VastAdData] object for the first valid InLine found.
     *
     * @param url VAST xml url to request
     * @param macroTrackingEvents mutable list of tracking events used to fire
     * out-of-spec error tracking events when required (e.g. missing wrapper, timeout).
     * @param onError callback invoked with error message
     * @return [VastAdData] or null in case of unrecoverable error
     */
    suspend fun loadVast(url: String, macroTrackingEvents: MutableList<Tracker>, onError: (String) -> Unit): VastAdData? {
        val result = try {
            withTimeout(5000L) {
                HttpClient.makeRequest(url, 1, null)
            }
        } catch (e: TimeoutCancellationException) {
            macroTrackingEvents.fireEvents(errorCode = VastError.WRAPPER_TIMEOUT)

            val errorMessage = ErrorMessage.VAST_LOADING_TIMED_OUT.format(5000L)
            onError(errorMessage)
            return null
        } catch (e: Exception) {
            macroTrackingEvents.fireEvents(errorCode = VastError.UNDEFINED_ERROR)

            val errorMessage = ErrorMessage.FAILED_TO_REQUEST.format(url, e.message)
            onError(formatError(errorMessage))
            return null
        }

        // Process response codes
        // Non-200 range response
        if (result.code / 100 != 2) {
            macroTrackingEvents.fireEvents(errorCode = VastError.NO_ADS_VAST_RESPONSE)

            val errorMessage = ErrorMessage.FAILED_TO_LOAD_VAST.format(result.code, result.message, result.data ?: result.error)
            onError(formatError(errorMessage))
            return null
        }

        // No content error 204
        if (result.code == HttpURLConnection.HTTP_NO_CONTENT) {
            macroTrackingEvents.fireEvents(errorCode = VastError.NO_ADS_VAST_RESPONSE)

            val errorMessage = ErrorMessage.VAST_NO_FILL.message
            onError(formatError(errorMessage))
            return null
        }

        // A 2xx status other than 204 can still carry no body, and that case counts as no ads.
        if (result.data.isNullOrEmpty()) {
            macroTrackingEvents.fireEvents(errorCode = VastError.NO_ADS_VAST_RESPONSE)

            val errorMessage = ErrorMessage.EMPTY_VAST_RESPONSE_BODY.format(
                result.code,
                result.message,
                result.data ?: result.error
            )
            onError(formatError(errorMessage))
            return null
        }

        val vastDocument: VastDocument
        try {
            // Remove xml pragma
            val xmlString = result.data!!.replace(Regex("<\\?.*\\?>"), "")

            val dbFactory = DocumentBuilderFactory.newInstance()
            // Coalescing merges CDATA sections into the neighbouring text, so a URL wrapped in
            // CDATA reads back as a single text value.
            dbFactory.isCoalescing = true
            dbFactory.isExpandEntityReferences = false
            // Block external entities where the parser supports these features
            runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }

            val dBuilder = dbFactory.newDocumentBuilder()
            val xmlInput = InputSource(StringReader(xmlString))
            val doc = dBuilder.parse(xmlInput)
            vastDocument = VastDocument(doc)
        } catch (e: Exception) {
            macroTrackingEvents.fireEvents(errorCode = VastError.XML_PARSING_ERROR)

            val errorMessage = ErrorMessage.XML_PARSING_ERROR.format(e.message)
            onError(formatError(errorMessage))
            return null
        }

        // Find the first Inline ad in response
        val adList = vastDocument.ads

        // Parse all VAST Ad elements
        adList.forEachIndexed { index, ad ->
            adTagIndex = index
            // Ads with a sequence number above 1 are skipped
            if ((ad.sequence ?: 0) <= 1) {
                // Returning from inside let ends loadVast at the first InLine whose
                // sequence is 1 or less, even when processInLine returns null. Later Ad
                // elements are not tried after an InLine.
                ad.inLine?.let { inLineVastAd ->
                    // Return Ad Data from the InLine response.
                    return processInLine(inLineVastAd, macroTrackingEvents, onError)
                }

                // Stop Wrapper redirects processing
                if (wrapperRedirectsCount >= 10) {
                    macroTrackingEvents.fireEvents(errorCode = VastError.WRAPPER_LIMIT)

                    val errorMessage = "Wrapper limit reached of 10 redirects. " +
                        "Too many Wrapper responses have been received with no InLine response"
                    onError(errorMessage)
                    return null
                }

                ad.wrapper?.let { wrapperVastAd ->
                    // Add all wrapper macroTrackingEvents
                    macroTrackingEvents.addAll(wrapperVastAd.errors)
                    val tagUrl = wrapperVastAd.adTagUri
                    var adData: VastAdData? = null
                    if (!tagUrl.isNullOrEmpty()) {
                        // The counter goes up before the nested request and down after it returns,
                        // so it tracks the current wrapper nesting depth and not the total number
                        // of requests made. The limit check and formatError read this depth, so
                        // nested error messages show how deep they occurred.
                        wrapperRedirectsCount++
                        val wrapperErrorListener = WrapperErrorHandler(index, adList.size, onError)
                        adData = loadVast(tagUrl, macroTrackingEvents, wrapperErrorListener)

                        // Unwind recursive wrapper calls
                        wrapperRedirectsCount--
                    } else {
                        macroTrackingEvents.fireEvents(errorCode = VastError.GENERAL_WRAPPER_ERROR)

                        val errorMessage = formatError(ErrorMessage.VAST_AD_TAG_URI_IS_EMPTY.message)
                        // Ignore current wrapper and invoke onError listener only if all ad tags are processed
                        if (index == adList.size - 1) {
                            onError(errorMessage)
                        } else {
                            SdkLogger.warn("BMAS", errorMessage)
                        }
                    }

                    // The nested result already holds the InLine's tracking. The wrapper's
                    // tracking is appended on top of it, one level per wrapper as the recursion
                    // unwinds.
                    adData?.let { wrapperAdData ->
                        // Merge the wrapper's tracking data into the resolved ad
                        wrapperAdData.impressionEvents.addAll(wrapperVastAd.impressions)
                        wrapperVastAd.linearCreatives.forEach { linear ->
                            addLinearTracking(linear, wrapperAdData)
                        }
                        addVerifications(wrapperVastAd, wrapperAdData)
                        // If the nested InLine already produced companions, this wrapper's
                        // companion click and completion tracking is appended to every existing
                        // config. Otherwise the wrapper's own companions are built.
                        if (wrapperAdData.adConfigs.isEmpty()) {
                            val companionAdList = buildCompanions(wrapperVastAd.companionAds, macroTrackingEvents, wrapperAdData)
                            wrapperAdData.adConfigs.addAll(companionAdList)
                        } else {
                            wrapperAdData.adConfigs.forEach { companionAdConfig ->
                                wrapperVastAd.companionAds.forEach { companionAd ->
                                    companionAdConfig.clickTrackingEvents.addAll(companionAd.clickTrackings)
                                    val trackingEventList = companionAd.trackingEvents?.creativeViewEvents ?: emptyList()
                                    companionAdConfig.completionTrackingEvents.addAll(trackingEventList)
                                }
                            }
                        }
                        return wrapperAdData
                    }
                }
            }
        }

        // Send error tracking events
        var errorMessage = ErrorMessage.NO_AD_TAGS_PRESENT.message
        var errorCode = VastError.VAST_VALIDATION_ERROR

        // After wrapper redirects an empty ad list counts as a missing VAST response
        if (wrapperRedirectsCount > 0) {
            errorCode = VastError.NO_ADS_VAST_RESPONSE
            errorMessage = ErrorMessage.NO_VAST_RESPONSE.message
        }

        // Fire the document's error tracker unless it was already sent
        vastDocument.error?.let { errorTracker ->
            // The tracker's fired flag keeps it from being sent twice.
            listOf(errorTracker).fireEvents(errorCode = errorCode)
        }

        macroTrackingEvents.fireEvents(errorCode = errorCode)
        onError(formatError(errorMessage))
        return null
    }

    /**
     * Convenience entry point — directly calls [loadVast].
     * Wraps any uncaught exception in [onError].
     */
    suspend fun fetchAd(
        url: String,
        onError: (String) -> Unit
    ): VastAdData? {
        return try {
            loadVast(url, mutableListOf(), onError)
        } catch (e: Exception) {
            // For a class without a canonical name, such as an anonymous class, the prefix reads
            // "null".
            onError(e::class.java.canonicalName + ": " + e.message)
            null
        }
    }

    /**
     * Formats an error message to include current redirect depth and ad index.
     *
     * @param msg base error message
     * @return formatted error message
     */
    private fun formatError(msg: String): String  = "$msg [Wrapper redirects count: $wrapperRedirectsCount; Ad tag index: $adTagIndex]"

    /**
     * Builds companion ad configurations from parsed VAST companion entries.
     *
     * Filters out companions with invalid (<300x250) size and sends
     * `UNABLE_TO_DISPLAY_COMPANION` errors for them.
     *
     * @param companionAdList list of [CompanionAd]
     * @param macroTrackingEvents tracking events macro list
     * @param adData ad data to reference in config
     * @return resulting list of [AdConfig]
     */
    private fun buildCompanions(companionAdList: List<CompanionAd>, macroTrackingEvents: MutableList<Tracker>, adData: VastAdData): ArrayList<AdConfig> {
        val list = ArrayList<AdConfig>()
        // Both dimensions must reach the minimum. For example, 320x50 is rejected because 50 <
        // 250, while 300x250 is kept.
        val idealWidth = 300
        val idealHeight = 250

        // Filter out companion ads with sizes smaller than ideal
        val companionAds = companionAdList.filterNot {
            val width = it.width
            val height = it.height
            width == null || height == null || width < idealWidth || height < idealHeight
        }

        // This loops over the full list so that each rejected companion fires its own error event
        // and log line.
        companionAdList.forEach {
            val width = it.width
            val height = it.height

            if (width == null || height == null || width < idealWidth || height < idealHeight) {
                macroTrackingEvents.fireEvents(errorCode = VastError.UNABLE_TO_DISPLAY_COMPANION)

                val errorMessage = ErrorMessage.WRONG_COMPANION_AD_SIZE.format(idealWidth, idealHeight, it.width, it.height)
                SdkLogger.warn("BMAS", formatError(errorMessage))
            }
        }

        // Resource types form the outer loop, so configs come out grouped by type. A companion
        // with several resource kinds yields one config per kind.
        AdResource.ResourceType.values().forEach { resourceType ->
            companionAds.forEach { companionAd ->
                val resources = companionAd.resources
                // The width and height are non-null because the filter above removed companions
                // missing either one.
                val width = companionAd.width!!
                val height = companionAd.height!!

                var creativeType = AdResource.StaticResourceType.NONE
                val url = when (resourceType) {
                    AdResource.ResourceType.HTML_RESOURCE -> resources.htmlUrl
                    AdResource.ResourceType.STATIC_RESOURCE -> {
                        val mimeType = resources.creativeType
                        val imageUrl = if (mimeType in AdResource.imageMimeTypes || mimeType in AdResource.javascriptMimeTypes) {
                            resources.staticResourceUrl
                        } else {
                            null
                        }
                        // Any mime type that isn't an image is labelled JavaScript. When the mime
                        // type is neither, imageUrl is null and no resource is built.
                        creativeType = if (mimeType in AdResource.imageMimeTypes) {
                            AdResource.StaticResourceType.IMAGE
                        } else {
                            AdResource.StaticResourceType.JAVASCRIPT
                        }
                        imageUrl
                    }
                    AdResource.ResourceType.IFRAME_RESOURCE -> resources.iframeUrl
                }

                val resource = if (url != null) {
                    CompanionResource(url, resourceType, creativeType, width, height)
                } else {
                    null
                }

                if (resource != null) {
                    val trackingEventList = companionAd.trackingEvents?.creativeViewEvents ?: emptyList()
                    val bmasCompanionAd = AdConfig(
                        companionAd.width!!,
                        companionAd.height!!,
                        resource,
                        companionAd.clickThroughUrl,
                        companionAd.clickTrackings,
                        trackingEventList.toList(),
                        adData
                    )
                    list.add(bmasCompanionAd)
                }
            }
        }
        return list
    }

    /**
     * Collects verification resources from both Extensions and AdVerificationsList
     * and registers them into [VastAdData.verifications].
     */
    private fun addVerifications(ad: VastAd, adData: VastAdData) {
        ad.extensions?.extensions?.forEach { extension ->
            extension.verifications?.verifications?.let { adData.verifications.addAll(it) }
        }

        ad.adVerifications?.verifications?.let { adData.verifications.addAll(it) }
    }

    /**
     * Appends all linear tracking information and picks the icon if none is set yet
     */
    private fun addLinearTracking(linear: LinearCreative, adData: VastAdData) {
        adData.clickTrackers.addAll(linear.clickTrackers)

        val trackingEvents = linear.trackingEvents
        if (trackingEvents != null) {
            adData.progressEvents.addAll(trackingEvents.quartileEvents)
            adData.timedEvents.addAll(trackingEvents.timedEvents)
            adData.muteEvents.addAll(trackingEvents.muteEvents)
            adData.unmuteEvents.addAll(trackingEvents.unmuteEvents)
            adData.pauseEvents.addAll(trackingEvents.pauseEvents)
            adData.resumeEvents.addAll(trackingEvents.resumeEvents)
            adData.skipEvents.addAll(trackingEvents.skipEvents)
            adData.completeEvents.addAll(trackingEvents.completeTrackers)
            adData.trackEvents.addAll(trackingEvents.loadedTrackers)
            adData.closeEvents.addAll(trackingEvents.closeTrackers)
        }

        // An icon is picked only once. The InLine is processed before its wrappers merge in, so
        // the innermost icon is the one kept.
        if (adData.iconConfig == null) {
            val iconsWithResource = { resourceType: AdResource.ResourceType ->
                linear.icons.filter { icon ->
                    val resources = icon.iconResource
                    val url = when (resourceType) {
                        AdResource.ResourceType.HTML_RESOURCE -> resources.htmlUrl
                        AdResource.ResourceType.STATIC_RESOURCE -> resources.staticResourceUrl
                        AdResource.ResourceType.IFRAME_RESOURCE -> resources.iframeUrl
                    }
                    url != null
                }
            }

            // Prefer icons sized within 1..25, otherwise fall back to the default size
            var iconConfig: IconConfig? = null
            AdResource.ResourceType.values().forEach { resourceType ->
                iconsWithResource(resourceType).forEach { icon ->
                    val width = icon.width
                    val height = icon.height
                    // Each qualifying icon overwrites the previous one, so the last match in
                    // resource-type order wins. For example, a 20x20 icon qualifies and a 30x30
                    // icon does not.
                    if (width != null && width > 0 && width <= 25 && height != null && height > 0 && height <= 25) {
                        iconConfig = buildIconConfig(icon, adData, false)
                    }
                }
            }
            // If no icon fits 1..25, any icon with a resource is used at the default 20x20 size,
            // with the last one again winning.
            if (iconConfig == null) {
                AdResource.ResourceType.values().forEach { resourceType ->
                    iconsWithResource(resourceType).forEach { icon ->
                        iconConfig = buildIconConfig(icon, adData, true)
                    }
                }
            }
            adData.iconConfig = iconConfig
        }
    }

    /**
     * Builds an icon configuration from the icon's last usable resource type.
     * With [useDefaultSize] the icon size is 20x20, otherwise its own size (or 20 if missing).
     */
    private fun buildIconConfig(icon: IconData, adData: VastAdData, useDefaultSize: Boolean): IconConfig? {
        var iconConfig: IconConfig? = null
        // Each resource type with a URL replaces the config from the previous type, so the last
        // usable type in ResourceType order decides the resource.
        AdResource.ResourceType.values().forEach { resourceType ->
            val resources = icon.iconResource
            // A missing dimension falls back to 20 even when the icon's own size is used.
            val width = if (!useDefaultSize) icon.width ?: 20 else 20
            val height = if (!useDefaultSize) icon.height ?: 20 else 20

            var creativeType = AdResource.StaticResourceType.NONE
            val url = when (resourceType) {
                AdResource.ResourceType.HTML_RESOURCE -> resources.htmlUrl
                AdResource.ResourceType.STATIC_RESOURCE -> {
                    val mimeType = resources.creativeType
                    val imageUrl = if (mimeType in AdResource.imageMimeTypes || mimeType in AdResource.javascriptMimeTypes) {
                        resources.staticResourceUrl
                    } else {
                        null
                    }
                    creativeType = if (mimeType in AdResource.imageMimeTypes) {
                        AdResource.StaticResourceType.IMAGE
                    } else {
                        AdResource.StaticResourceType.JAVASCRIPT
                    }
                    imageUrl
                }
                AdResource.ResourceType.IFRAME_RESOURCE -> resources.iframeUrl
            }

            val resource = if (url != null) {
                IconResource(url, resourceType, creativeType, width, height, icon.apiFramework, icon.clickThroughUrl, icon.xPosition, icon.yPosition)
            } else {
                null
            }

            if (resource != null) {
                iconConfig = IconConfig(
                    icon.offset ?: -1,
                    icon.duration ?: -1,
                    resource,
                    icon.iconClicks,
                    icon.clickThroughUrl,
                    icon.viewTrackers,
                    adData
                )
            }
        }
        return iconConfig
    }

    /**
     * Forwards a wrapper error to [onError] only for the last ad tag,
     * otherwise the error is just logged.
     */
    private class WrapperErrorHandler(
        private val index: Int,
        private val count: Int,
        private val onError: (String) -> Unit
    ) : (String) -> Unit {
        override fun invoke(message: String) {
            // count - 1 is the last Ad tag index. For example, with 3 tags only index 2 forwards
            // the error.
            if (index == count - 1) {
                onError.invoke(message)
            } else {
                SdkLogger.warn("BMAS", message)
            }
        }
    }

    companion object {
        /**
         * Volatile makes a newly assigned instance visible to other threads. It does not make
         * creation atomic.
         */
        @Volatile
        var instance: VastLoader? = null
    }
}
