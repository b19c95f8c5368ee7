package com.eltetor.mobileadssdk.internal

/**
 * VAST macro parameters.
 * @property CACHEBUSTING A number that is used to ensure uniqueness of an otherwise
 * identical ad request or video impression, for example, by inserting a timestamp.
 * This is a required macro for many VAST media files. This macro can be used to
 * make sure a video is not caught in a network cache and to avoid duplications.
 * @property TIMESTAMP A value representing the system time on the user device in UTC or ISO 8601 format.
 * @property CONTENTPLAYHEAD The elapsed time in hh:mm:ss format of the video content.
 * @property UNIVERSALADID The ad-ID of the VAST-compliant media file.
 * @property IFA An advertising identifier for use in advertising
 * (Google Advertising ID or Identifier for Vendors).
 * @property IFATYPE The advertising identifier type for use in advertising
 * (Google Advertising ID or Identifier for Vendors).
 * @property LATLONG The user or device location.
 * @property APPBUNDLE The app's bundle or package name.
 * @property PAGEURL A qualified value for PAGEURL is the same.
 * @property APIFRAMEWORKS List of the of the API frameworks the player supports. E.g. 2
 * (VPAID 2.0), 3 (OMID 1.0), 5 (MRAID 2.0)
 * 7 (OMID 1.0 used when VPAID 2.0 is supported)
 * @property CLICKTYPE List of types of clickthroughs.
 * 1 (Clickthrough and the URL from ClickTracking)
 * @property EXTENSIONS Space-separated list of supported VAST extensions by value of the type attribute.
 * @property MEDIAMIME Acceptable media MIME types separated by a comma.
 * For example, [image/flv, video/x-flv, video/mp4, application/x-shockwave-flash].
 * @property OMIDPARTNER OMIDPARTNER Mandatory string containing OMID metadata
 * in the format `<partner>/<versionNo>`.
 * @property PLAYERCAPABILITIES The capabilities of the player, as a commaseparated list of tokens.
 * We recommend that you use one or more of the following tokens: convert, avid, click to call,
 * coupon, download, email, fullscreen, hotspot, skip, reveal, survey, tracking.
 * @property VASTVERSIONS The VAST spec IDs that are supported by the player, separated by a comma.
 * The list is ordered by preference with the most preferred ID first.
 * @property VERIFICATIONVENDORS Supported OM SDK VerificationScriptResource vendors keys.
 * @property INVENTORYSTATE The inventory of the slot flagged with the classificationtoken
 * attribute on the Vpaid element, if any, as: initial, replacement
 * @property PLAYERSTATE The state of the player.
 * Values can be: muted, unmuted, collapsed, fullscreen.
 * @property PODSEQUENCE 1-based index of a pod position.
 * @property CLICKPOS The X,Y coordinates of the click location, in percentage points, on the creative.
 * On click, one of the following values is set in the macro, based on the location of the click:
 * 1,1; 2,1; 3,1; 1,2; 2,2; 3,2; 1,3; 2,3; 3,3.
 * The number before the comma indicates the column,
 * and the number after the comma indicates the row.
 * @property ERRORCODE The code that indicates the error when playback of a creative fails.
 * @property REASON Stores  information about the user communicating this signal to the Ad Decisioning server.
 * @property LIMITADTRACKING Controls if the advertising ID can be used for ad tracking. “1” or “0”.
 */
internal enum class MacroParameter {
    /**
     * Always filled with a random 8-digit number when a request is built.
     */
    CACHEBUSTING,
    TIMESTAMP,
    CONTENTPLAYHEAD,
    UNIVERSALADID,
    /**
     * IFA and IFATYPE are set together, and both are left out when the advertising ID is the
     * all-zero value.
     */
    IFA,
    IFATYPE,
    /**
     * Left out when the last GPS fix is missing or cannot be read.
     */
    LATLONG,
    APPBUNDLE,
    PAGEURL,
    APIFRAMEWORKS,
    CLICKTYPE,
    EXTENSIONS,
    MEDIAMIME,
    /**
     * Set to a fixed partner/version string on every request.
     */
    OMIDPARTNER,
    PLAYERCAPABILITIES,
    VASTVERSIONS,
    VERIFICATIONVENDORS,
    /**
     * Always carries the same formatted playhead value as CONTENTPLAYHEAD.
     */
    ADPLAYHEAD,
    /**
     * Present only when an ad serving ID is supplied.
     */
    ADSERVINGID,
    ASSETURI,

    INVENTORYSTATE,
    /**
     * Written as "width,height" and only when both dimensions are known.
     */
    PLAYERSIZE,
    PLAYERSTATE,
    PODSEQUENCE,
    CLICKPOS,
    /**
     * Filled from the VastError code, and only when an error is passed.
     */
    ERRORCODE,
    REASON, // stores  information about the user communicating this signal to SSP. Not for general events.
    /**
     * Always present, as "1" or "0".
     */
    LIMITADTRACKING
}
