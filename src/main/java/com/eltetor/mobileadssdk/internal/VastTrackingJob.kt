package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import java.net.URLEncoder

internal class VastTrackingJob(
    private val trackingData: Tracker,
    private val pingEndpoint: String,
    private val adUnitId: String,
    private val adContentLength: Int?,
    private val adCreativeType: String?,
    private val isAdMuted: Boolean?,
    private val isAutoPlayEnabled: Boolean?,
    private val isAdFullScreen: Boolean?,
    private val adSkipOffset: Int?,
    private val playbackTime: Int?,
    private val viewabilityState: Int,
    private val errorCode: VastError,
    private val screenSize: Point
) {
    suspend fun run() {
        val request = AdRequestBuilder(
            trackingData.content, pingEndpoint, adUnitId, adContentLength,
            adCreativeType, isAdMuted, isAutoPlayEnabled, isAdFullScreen,
            adSkipOffset, playbackTime, viewabilityState, errorCode, screenSize
        )
        // Encoding runs before substitution, so every value enters the url already encoded. The
        // values are overwritten inside request.macros.
        var url = request.url
        // URL-encode every macro value, then substitute each "[MACRO]" placeholder in the url
        for (entry in request.macros.entries) {
            entry.setValue(URLEncoder.encode(entry.value, "UTF-8"))
        }
        for (entry in request.macros.entries) {
            // A key named X fills "[X]". Placeholders with no matching macro stay in the url
            // literally.
            url = url.replace("[" + entry.key.name + "]", entry.value)
        }
        // The response is not inspected.
        HttpClient.makeRequest(url, 1, null)
    }
}
