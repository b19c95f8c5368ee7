/*
 * Holds adapter, app and device details and renders them as one JSON object string.
 */
package com.eltetor.mobileadssdk.internal

internal class AdapterInfo(
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo
) {
    /**
     * The device field goes in unquoted, because DeviceInfo.toString already yields a JSON object.
     */
    override fun toString(): String {
        return "{\"adapter_version\":\"$adapterVersion\"," +
                "\"adapter_name\":\"$adapterName\"," +
                "\"app_version\":\"$appVersion\"," +
                "\"app_bundle\":\"$appBundle\"," +
                "\"device\":$device}"
    }
}
