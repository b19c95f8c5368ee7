package com.eltetor.mobileadssdk.internal

import kotlin.math.abs

/**
 * Class that can provide supported media mime types.
 */
internal object MediaMimeTypes {

    fun getSupportedMimeTypes(): List<String> = SUPPORTED_MIME_TYPES

    private val SUPPORTED_MIME_TYPES = listOf(
        "video/3gpp", "video/mp4", "video/x-matroska", "video/mp2t", "video/webm", "application/x-mpegURL",
    )

    /**
     * Example: view 1920x1080 and ad 1280x720 share ratio 1.778, so the result is 0 +
     * |1280-1920|/1280 = 0.5.
     */
    fun aspectDeviation(webViewWidth: Int, webViewHeight: Int, adWidth: Int, adHeight: Int): Double {
        // aspect ratio of website view
        val webViewRatio = webViewWidth.toDouble() / webViewHeight.toDouble()

        // aspect ratio of ad
        val adRatio = adWidth.toDouble() / adHeight.toDouble()

        // aspect ratio difference plus relative width difference between website view and ad
        return abs(adRatio - webViewRatio) + abs((adWidth - webViewWidth.toDouble()) / adWidth.toDouble())
    }

    fun score(webViewWidth: Int, webViewHeight: Int, adWidth: Int, adHeight: Int, mimeType: String?, adBitrate: Int?): Double {
        // This guard also keeps the divisions below from producing Infinity or NaN.
        if (webViewWidth == 0 || webViewHeight == 0 || adWidth == 0 || adHeight == 0) {
            // in case of any zero values we should receive 0 score for this ad
            return 0.0
        }

        val aspectDeviation = aspectDeviation(webViewWidth, webViewHeight, adWidth, adHeight)

        // A null or negative bitrate counts as 0, which scores a bitrate deviation of 1.0.
        val bitrate = if (adBitrate != null && adBitrate >= 0) adBitrate else 0
        // Inside 700..1500 there is no penalty; outside, the deviation is relative to the nearer
        // bound, e.g. 2000 gives 500/1500 = 0.333.
        val bitrateDeviation = if (bitrate in 700..1500) {
            0.0
        } else {
            minOf(
                abs(700.0 - bitrate) / 700,
                abs(1500.0 - bitrate) / 1500,
            )
        }

        val result = when {
            // mp4 outranks other supported types; a null or unsupported type scores 0.
            mimeType.equals("video/mp4", ignoreCase = true) -> 1.5
            SUPPORTED_MIME_TYPES.contains(mimeType) -> 1.0
            else -> 0.0
        }

        // Example: mp4 with aspect 0.5 and bitrate 0.333 gives 1.5 / 1.833 = 0.818.
        return result / (1.0 + aspectDeviation + bitrateDeviation)
    }
}
