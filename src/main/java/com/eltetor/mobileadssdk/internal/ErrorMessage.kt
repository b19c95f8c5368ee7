/*
 * Keeps each SDK error text as an enum constant, and some of them carry String.format
 * placeholders. A caller picks a constant and calls format() with arguments that match its
 * placeholders in order. If formatting throws, the error is logged and the unfilled template is
 * returned, so a message is still produced.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import android.os.Build

internal enum class ErrorMessage(val message: String) {
    /**
     * %d expects a whole number of milliseconds, e.g. format(5000) gives "Loading timed out after:
     * 5000ms".
     */
    LOADING_TIMED_OUT("Loading timed out after: %dms"),
    NOT_INITIALIZED("The SDK is not initialized. Call EltetorMobileAds.initialize()"),
    AD_MUST_BE_LOADED_FIRST("Ad must be loaded first"),

    /**
     * The template is built once, when the enum is initialized, so it holds the running device's
     * SDK_INT and has no placeholders for format().
     */
    API_NOT_SUPPORTED("Android API ${Build.VERSION.SDK_INT} is not supported. Minimum supported API level is 21"),
    VAST_URL_NULL("VAST URL is null"),
    AD_PARSE_ERROR("Ad parse error"),
    /**
     * Takes a code and then a message, e.g. format(200, "OK") gives "No ads available. Response
     * code: 200; Message: OK".
     */
    NO_ADS_AVAILABLE("No ads available. Response code: %d; Message: %s"),
    BAD_RESPONSE("Response code: %d; Message: %s"),
    VAST_LOADING_TIMED_OUT("VAST loading timed out after %dms"),
    FAILED_TO_REQUEST("Failed to request %s Error: %s"),
    XML_PARSING_ERROR("XML parsing error: %s"),

    VAST_AD_TAG_URI_IS_EMPTY("Wrapper's <VASTAdTagURI> is empty"),
    /**
     * Needs three arguments in this order: code, message, body. A missing argument makes
     * String.format throw, and format() then returns this template unfilled.
     */
    FAILED_TO_LOAD_VAST("Failed to load VAST XML. Response code: %d; Response message: %s; Response body: %s"),
    VAST_NO_FILL("No Fill. Response code: 204"),
    EMPTY_VAST_RESPONSE_BODY("Failed to load VAST XML. Response body is missing. Response code: %d; Response message: %s; Response body: %s"),
    NO_AD_TAGS_PRESENT("VAST XML doesn't contain any <Ad> tags"),
    NO_VAST_RESPONSE("No VAST response after one or more Wrappers"),
    MEDIA_FILES_NOT_FOUND("Media files not found"),
    MEDIA_FILE_URI_EMPTY("Media file URI is empty"),
    UNSUPPORTED_MEDIA_FILES("Received unsupported media files. List of received mimeTypes: (%s)"),
    LINEAR_AD_NOT_FOUND("Linear ad not found"),
    /**
     * Takes four integers: the minimum width and height first, then the companion's actual width
     * and height.
     */
    WRONG_COMPANION_AD_SIZE("Unable to display companion ad. Min allowed width is %d and min allowed height is %d but companion width is %d and height is %d"),

    MEDIA_URL_AND_VPAID_MISSING("Internal error. AdData doesn't contain media url and vpaid ad is null"),
    CLICK_URL_IS_EMPTY("Click url is null or empty: %s"),
    MEDIA_URL_MISSING("Internal error. AdData media file uri is null"),
    VPAID_IS_NULL("Internal error. VPAID ad view is null"),
    AD_IDENTIFIER_EXTRA_MISSING("Internal error. Couldn't get adIdentifier extra"),
    UNIT_ID_EXTRA_MISSING("Internal error. Couldn't get unitId extra"),
    IMPROPERLY_ENCODED_URL("Url is improperly encoded: %s"),
    DATADOG_LOGGER_NOT_INITIALIZED("DataDog Logger not initialized"),

    UNABLE_TO_GET_SYSTEM_USER_AGENT("Unable to get system user agent"),
    UNABLE_TO_GET_WEB_VIEW_USER_AGENT("Unable to get webView user agent. Defaulting to the system user agent"),
    COULD_NOT_GET_AD_DATA("Internal error. Couldn't get adData from cache"),
    /**
     * %b prints false for a null argument, prints a Boolean's own value, and prints true for any
     * other non-null argument.
     */
    FAILED_TO_GET_AD_ID("Failed to get Advertising ID. IsLimitAdTrackingEnabled: %b; adInfo.id != null: %b"),
    FAILED_TO_CONNECT_TO_AD_ID_PROVIDER("Failed to connect to Advertising ID provider. %s"),
    VPAID_START_TIMED_OUT("VPAID startAd() timed out after %dms"),
    UNSUPPORTED_VPAID_VERSION("Unsupported VPAID version: %s"),
    PAGE_LOADING_TIMED_OUT("Page loading timed out after: %dms"),
    CANNOT_STARTED_STARTED_VPAID("Cannot start already started VPAID"),
    CANNOT_SHOW_STOPPED_VAPID("Cannot show already stopped VPAID"),
    COULD_NOT_DOWNLOAD_IMAGE("Couldn't download image. Response code: %d; Message: %s"),
    IMAGE_DOWNLOADING_TIMED_OUT("Image downloading timed out after %dms"),
    VAST_RESOURCE_LOADING_TIMED_OUT("Vast resource loading timed out after %dms"),
    VPAID_AUTO_START_ERROR("VPAID started autoplaying in the background, killing the ad (received AdStarted event before invoking startAd())"),

    /**
     * The argument is wrapped in literal quotes, e.g. format("10%") ends with offset: "10%".
     */
    FAILED_TO_PARSE_TRACKER_OFFSET("Failed to parse VAST progress tracker offset: \"%s\""),
    COULD_NOT_GET_APP_VERSION("Couldn't get app version"),

    DATADOG_NOT_INITIALIZED("DataDog NOT initialized"),

    FAILED_TO_QUERY_DOWNLOADS("Failed to query downloads"),
    FAILED_TO_READ_LOG_FLAG("Failed to read debug log flag"),

    COULD_NOT_DOWNLOAD_VIDEO("Couldn't download video %s"),

    VAST_TIME_PARSE_ERROR("VAST time parse error")

    ;

    /**
     * Spreads the varargs into String.format with the default locale. Extra arguments are ignored,
     * while missing or mismatched ones throw.
     */
    fun format(vararg args: Any?): String {
        return try {
            String.format(message, *args)
        } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS", e)
            // Returning the raw template keeps callers from failing on a bad argument list, though
            // placeholders such as %d stay in the text.
            message
        }
    }
}
