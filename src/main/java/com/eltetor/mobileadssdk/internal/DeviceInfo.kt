/*
 * Holds device, network and screen details and renders them as a JSON object string, with the OS
 * type fixed.
 */
package com.eltetor.mobileadssdk.internal

internal class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val language: String,
    val carrier: String,
    val connectionType: String,
    val userAgent: String,
    val advertisingId: String,
    val width: Int,
    val height: Int
) {
    /**
     * Not a constructor parameter, so every instance reports Android.
     */
    val osType: String = "Android"

    /**
     * Screen size nests as its own object with unquoted numbers, e.g. 1080 by 2340 gives
     * "screen":{"width":1080,"height":2340}.
     */
    override fun toString(): String {
        return "{\"manufacturer\":\"$manufacturer\"," +
                "\"model\":\"$model\"," +
                "\"os_type\":\"$osType\"," +
                "\"os_version\":\"$osVersion\"," +
                "\"language\":\"$language\"," +
                "\"carrier\":\"$carrier\"," +
                "\"connection_type\":\"$connectionType\"," +
                "\"user_agent\":\"$userAgent\"," +
                "\"advertising_id\":\"$advertisingId\"," +
                "\"screen\":{\"width\":$width,\"height\":$height}}"
    }
}
