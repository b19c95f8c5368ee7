/*
 * Reads SDK settings from a JSON string and throws a JSONException if the string isn't valid JSON.
 * Missing keys fall back to defaults: each timeout is 15000 even when the whole "timeouts" object
 * is absent, OMSDK is on and continuing is off.
 */
package com.eltetor.mobileadssdk.internal

import org.json.JSONObject

internal class SdkConfig(jsonString: String) {
    private val json = JSONObject(jsonString)
    private val timeouts = json.optJSONObject("timeouts")

    val canContinue: Boolean = json.optBoolean("can_continue")
    val datadogLevel: LogLevel = LogLevel.Lookup.fromValue(json.optInt("datadog", LogLevel.OFF.value))
    val loadTimeout: Int = timeouts?.optInt("load", 15000) ?: 15_000
    val readTimeout: Int = timeouts?.optInt("read", 15000) ?: 15_000
    val maxTimeout: Int = timeouts?.optInt("max", 15000) ?: 15_000
    val omsdkEnabled: Boolean = json.optBoolean("omsdk", true)
}
