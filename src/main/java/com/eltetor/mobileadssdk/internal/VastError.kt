/*
 * Lists the VAST error codes this SDK can report, each with its numeric code as a string. Only
 * code is a property. The message text is a constructor argument that is not stored, so callers
 * can read nothing but code.
 */
package com.eltetor.mobileadssdk.internal

/**
 * Codes are grouped by hundreds, as the messages show: 1xx parsing and validation, 2xx unexpected
 * ad type, 3xx wrappers, 4xx linear media, 6xx companions, 9xx undefined and VPAID.
 */
internal enum class VastError (val code: String, message: String) {
    XML_PARSING_ERROR("100", "XML parsing error"),
    VAST_VALIDATION_ERROR("101", "VAST schema validation error"),
    WRONG_AD_TYPE_ERROR("200", "Trafficking error. Media player received an Ad type that it was not expecting and/or cannot play."),
    GENERAL_WRAPPER_ERROR("300", "General Wrapper error"),
    WRAPPER_TIMEOUT("301", ""),
    WRAPPER_LIMIT("302", "Wrapper limit reached of 10 redirects. Too many Wrapper responses have been received with no InLine response"),
    NO_ADS_VAST_RESPONSE("303", "No VAST response after one or more Wrappers"),
    GENERAL_LINEAR_AD_ERROR("400", "General Linear error. Media player is unable to display the Linear Ad"),
    FILE_NOT_FOUND("401", "File not found. Unable to find Linear/MediaFile from URI."),
    MEDIA_FILE_DISPLAY_ERROR("405","Problem displaying MediaFile"),
    GENERAL_COMPANION_AD_ERROR("600", "General CompanionAds error"),
    UNABLE_TO_DISPLAY_COMPANION("602", "Unable to display required Companion"),
    UNABLE_TO_FETCH_COMPANION("603", "Unable to fetch CompanionAds/Companion resource."),
    UNDEFINED_ERROR("900", "Undefined Error"),
    VPAID_ERROR("901", "General VPAID error");
}
