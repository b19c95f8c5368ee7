/*
 * Defines time-offset trackers, ordered by offset, together with the format check for time
 * offsets.
 */
package com.eltetor.mobileadssdk.internal

/**
 * A tracker that fires once playback reaches [offsetMs].
 */
internal class TimeOffsetEvent : Tracker, Comparable<TimeOffsetEvent> {

    val offsetMs: Int

    constructor(content: String, offsetMs: Int, repeatable: Boolean, label: String?) :
            super(content, label, repeatable) {
        this.offsetMs = offsetMs
    }

    /**
     * Time events built this way are not repeatable.
     */
    constructor(content: String, offsetMs: Int, label: String) :
            this(content, offsetMs, false, label)

    /**
     * Builds a tracker with empty content and only an offset, as onProgress does to compare the
     * playback position with events.
     */
    constructor(offsetMs: Int) : super("") {
        this.offsetMs = offsetMs
    }

    override fun compareTo(other: TimeOffsetEvent): Int = offsetMs.compareTo(other.offsetMs)

    override fun toString() = "${offsetMs}ms: $content"

    object ProgressOffsetFormat {
        /**
         * Matches the whole string only: two-digit hours, minutes and seconds with three optional
         * fraction digits, for example "00:01:30.500".
         */
        private val validLinearProgressOffsetRegex = """\d{2}:\d{2}:\d{2}(.\d{3})?""".toRegex()

        fun isValidTimeOffset(progressValue: String) =
            validLinearProgressOffsetRegex.matches(progressValue)
    }
}
