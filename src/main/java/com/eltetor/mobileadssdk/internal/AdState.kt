package com.eltetor.mobileadssdk.internal

import android.util.Log

/**
 * States of AdController's load/show state machine.
 */
internal enum class AdState { UNINITIALIZED, UNLOADED, LOADING, READY_TO_SHOW, SHOWING }

/**
 * Outcome of a requested state move, with the log priority and label it is logged with.
 */
internal enum class StateChange(val level: Int, val label: String) {
    ACCEPTED(Log.DEBUG, "Accepted"),
    REJECTED(Log.WARN, "Rejected"),
    IGNORED(Log.INFO, "Ignored")
}

/**
 * States of a VPAID creative; VpaidAdView compares their order.
 */
internal enum class VpaidState { AD_CREATED, AD_LOADED, AD_STARTED, AD_PLAYING, AD_STOPPED }

/**
 * Outcome of a VPAID state move, with the log priority and label it is logged with.
 */
internal enum class TransitionResult(val logLevel: Int, val label: String) {
    SUCCESS(Log.DEBUG, "Success"),
    ERROR(Log.ERROR, "Error"),
    INVALID(Log.INFO, "Invalid")
}

/**
 * HTTP method codes of ByteArrayRequest.
 */
internal object HttpMethods {
    fun nameOf(method: Int) = if (method == 2) "POST" else "GET"
}

/**
 * Values of the VAST [REASON] macro: the reason code as its decimal text.
 */
internal object ReasonCodes {
    fun fromCode(code: Int) = code.toString()
}
