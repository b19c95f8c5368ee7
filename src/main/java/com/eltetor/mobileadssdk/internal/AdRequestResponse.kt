/*
 * Parses an ad request's JSON reply; missing keys yield empty strings, and malformed JSON makes
 * the constructor throw.
 */
package com.eltetor.mobileadssdk.internal

import org.json.JSONObject

internal class AdRequestResponse(jsonString: String) {
    val vastUrl: String
    private val adRequestId: String

    init {
        val jsonObject = JSONObject(jsonString)
        adRequestId = jsonObject.optString("ad_request_id")
        vastUrl = jsonObject.optString("vast_url")
    }
}
