/*
 * Holds one ad request's identifiers and device info; toString renders them as a JSON object, with
 * the device's own toString placed unquoted under device.
 */
package com.eltetor.mobileadssdk.internal

internal class AdRequestInfo(
    val adUnitId: String,
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo
) {
    override fun toString(): String {
        return "{\"ad_unit_id\":\"$adUnitId\"," +
               "\"adapter_version\":\"$adapterVersion\"," +
               "\"adapter_name\":\"$adapterName\"," +
               "\"app_version\":\"$appVersion\"," +
               "\"app_bundle\":\"$appBundle\"," +
               "\"device\":$device}"
    }
}
