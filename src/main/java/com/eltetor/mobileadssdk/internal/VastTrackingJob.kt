package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import java.net.URLEncoder

internal class VastTrackingJob(
    private val trackingData: Tracker,
    private val universalAdId: String?,
    private val adServingId: String?,
    private val playhead: Int?,
    private val assetUri: String?,
    private val skippable: Boolean?,
    private val fullscreen: Boolean?,
    private val muted: Boolean?,
    private val width: Int?,
    private val height: Int?,
    private val reasonCode: Int,
    private val errorCode: VastError?,
    private val clickPoint: Point?
) {
    suspend fun run() {
        val request = TrackingRequest(
            trackingData.content, universalAdId, adServingId, playhead,
            assetUri, skippable, fullscreen, muted,
            width, height, reasonCode, errorCode, clickPoint
        )
        // Encoding runs before substitution, so every value enters the url already encoded. The
        // values are overwritten inside request.params.
        var url = request.url
        // URL-encode every macro value, then substitute each "[MACRO]" placeholder in the url
        for (entry in request.params.entries) {
            entry.setValue(URLEncoder.encode(entry.value, "UTF-8"))
        }
        for (entry in request.params.entries) {
            // A key named X fills "[X]". Placeholders with no matching macro stay in the url
            // literally.
            url = url.replace("[" + entry.key.name + "]", entry.value)
        }
        // The response is not inspected.
        HttpClient.makeRequest(url, 1, null)
    }
}
