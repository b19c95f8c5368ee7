package com.eltetor.mobileadssdk.internal

/**
 * States of AdController's load/show state machine.
 */
internal enum class AdState { UNINITIALIZED, UNLOADED, LOADING, READY_TO_SHOW, SHOWING }

/**
 * Outcome of a requested state move, with the log priority and label it is logged with.
 */
internal enum class StateChange(val level: Int, val label: String) {
    ACCEPTED(3, "Accepted"),
    REJECTED(5, "Rejected"),
    IGNORED(4, "Ignored")
}

/**
 * States of a VPAID creative; VpaidAdView compares their order.
 */
internal enum class VpaidState { AD_CREATED, AD_LOADED, AD_STARTED, AD_PLAYING, AD_STOPPED }

/**
 * Outcome of a VPAID state move, with the log priority and label it is logged with.
 */
internal enum class TransitionResult(val logLevel: Int, val label: String) {
    SUCCESS(3, "Success"),
    ERROR(6, "Error"),
    INVALID(4, "Invalid")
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
