/*
 * Collects the VAST macro values for one tracking URL into params, keyed by MacroParameter. Fixed
 * defaults are set first, including the cachebuster, timestamp, bundle, frameworks, MIME types and
 * VAST versions. The init block then adds the device location, the advertising id and whatever the
 * optional constructor arguments supply. A null or false argument leaves its macro out of the map.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.LocationManager
import com.eltetor.mobileadssdk.internal.MacroParameter.*

@SuppressLint("MissingPermission")
internal class TrackingRequest(
    val url: String,
    universalAdId: String?,
    adServingId: String?,
    playhead: Int?,
    assetUri: String?,
    skippable: Boolean?,
    fullscreen: Boolean?,
    muted: Boolean?,
    width: Int?,
    height: Int?,
    reasonCode: Int,
    error: VastError?,
    clickPoint: Point?
) {

    //initialize params map
    val params =
        mutableMapOf<MacroParameter, String>(
            CACHEBUSTING to generateCachebuster(),
            TIMESTAMP to VastTimeUtils.currentTimestamp(),
            APPBUNDLE to EltetorInternal.appBundle,
            PAGEURL to "0",
            OMIDPARTNER to "ExampleAds/2.0.0",
            LIMITADTRACKING to (if (EltetorInternal.limitAdTracking) "1" else "0"),
            APIFRAMEWORKS to "2,7",
            CLICKTYPE to "1",
            EXTENSIONS to "AdVerifications",
            MEDIAMIME to (MediaMimeTypes.getSupportedMimeTypes() + AdResource.MimeTypes.javascriptMimeTypes).joinToString(
                ","
            ),
            VASTVERSIONS to "3,6,7,8,11,12,13,14"
        )

    companion object {
        // The range gives an eight-digit number, and each instance draws a new one.
        fun generateCachebuster(): String = (10_000_000..99_999_999).random().toString()
    }

    // This block must stay below the params initializer, because property initializers and init
    // blocks run in declaration order and params would otherwise still be null here.
    init {
        // Any failure here, such as a missing location permission, is swallowed, and LATLONG is
        // simply left out.
        try {
            val locationService =
                EltetorInternal.applicationContext
                    .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val last =
                locationService.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // This is null when there is no GPS fix. Otherwise the value is written as
            // "latitude,longitude", e.g. "52.5,13.4".
            last?.run {
                params[LATLONG] =
                    "${last.latitude},${last.longitude}"
            }
        } catch (ex: Throwable) {
            //do nothing
        }
        if (EltetorInternal.aaid != "00000000-0000-0000-0000-000000000000") {
            params[IFA] = EltetorInternal.aaid
            params[IFATYPE] = "aaid"
        }
        // The value "unknown" is treated the same as a missing id.
        universalAdId?.let {
            if (it != "unknown") params[MacroParameter.UNIVERSALADID] =
                it
        }
        adServingId?.let { params[ADSERVINGID] = it }
        // The same formatted playhead fills both the content and the ad playhead macros.
        playhead?.let {
            val formatted = VastTimeUtils.formatDuration(it)
            params[CONTENTPLAYHEAD] = formatted
            params[ADPLAYHEAD] = formatted
        }
        assetUri?.let { params[ASSETURI] = assetUri }
        // mute and icon are always listed. A null flag counts as false, so skippable and
        // fullscreen both true give "mute,icon,skip,fullscreen".
        val capabilitiesList = mutableListOf<String>("mute", "icon")
        if (skippable == true) capabilitiesList.add("skip")
        if (fullscreen == true) capabilitiesList.add("fullscreen")
        params[PLAYERCAPABILITIES] =
            capabilitiesList.joinToString(",")

        val inventoryState = mutableListOf<String>()
        if (skippable == true) inventoryState.add("skippable")
        if (inventoryState.isNotEmpty()) params[INVENTORYSTATE] =
            inventoryState.joinToString(",")

        // With muted and fullscreen both true this gives "muted,fullscreen"; with neither,
        // PLAYERSTATE is omitted.
        val playerState = mutableListOf<String>()
        if (muted == true) playerState.add("muted")
        if (fullscreen == true) playerState.add("fullscreen")
        if (playerState.isNotEmpty()) params[PLAYERSTATE] =
            playerState.joinToString(",")
        // The size is set only when both dimensions are known.
        if (width != null && height != null) params[PLAYERSIZE] =
            "${DimensionUtil.format(width)},${
                DimensionUtil.format(
                    height
                )
            }"
        // A reason code of 0 means no reason, so REASON is omitted.
        if (reasonCode != 0) params[REASON] =
            ReasonCodes.fromCode(reasonCode)
        error?.let { params[ERRORCODE] = it.code }
        // The click point is formatted the same way as the player size, as "x,y".
        clickPoint?.let {
            params[CLICKPOS] =
                "${DimensionUtil.format(it.x)},${
                    DimensionUtil.format(
                        it.y
                    )
                }"
        }
    }
}
