/*
 * Parses the tracking events of a linear creative into lists of trackers: percentage progress
 * events, time-offset events, and complete, close and loaded trackers. All parsing happens in the
 * constructor, using the parsing helpers of VideoTrackingEvents on the given node. Each "progress"
 * node is examined by both lists, and the format check on its offset decides which list accepts
 * it.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import org.w3c.dom.Node

internal class LinearTrackingEvents(trackingEventsNode: Node) :
    VideoTrackingEvents(trackingEventsNode) {

    val quartileEvents: List<ProgressEvent>
    val timedEvents: List<TimeOffsetEvent>

    val completeTrackers: List<Tracker> = parseTrackingEvents("complete")
    /**
     * Close trackers combine "close" and "closeLinear" events, with the "close" ones first.
     */
    val closeTrackers: List<Tracker> = parseTrackingEvents("close") + parseTrackingEvents("closeLinear")
    val loadedTrackers: List<Tracker> = parseTrackingEvents("loaded")

    init {
        // Fixed quartiles come first, in the order first, mid, third, and are followed by progress
        // nodes with a percentage offset. Order follows the document, not the percentage.
        quartileEvents = buildList {
            extractContents("firstQuartile")?.forEach {
                add(ProgressEvent(it, 0.25f))
            }

            extractContents("midpoint")?.forEach {
                add(ProgressEvent(it, 0.50f))
            }

            extractContents("thirdQuartile")?.forEach {
                add(ProgressEvent(it, 0.75f))
            }

            findTrackingNodes("progress")?.forEach outer@{ node ->
                val progressValue = getAttribute(node, "offset") ?: return@outer
                if (!ProgressEvent.Utils.isProgressValue(progressValue)) return@outer
                val url = getText(node)
                try {
                    val percentage = ProgressEvent.Utils.parsePercentage(progressValue)
                    // A negative percentage or a node without text is dropped silently. A parse
                    // error is logged with the offset and that node is skipped, so one bad node
                    // doesn't stop the rest.
                    if (percentage >= 0 && url != null) {
                        add(ProgressEvent(url, percentage))
                    }
                } catch (e: Exception) {
                    SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_PARSE_TRACKER_OFFSET.format(progressValue))
                }
            }
        }.toList()

        timedEvents = buildList {
            extractContents("start")?.forEach {
                // A "start" event becomes a time event at 0 ms labelled "start".
                add(TimeOffsetEvent(it, 0, "start"))
            }

            findTrackingNodes("progress")?.forEach outer@{ node ->
                val progressValue = getAttribute(node, "offset") ?: return@outer
                // Only time-style offsets pass here; percentage offsets are left to the quartile
                // list.
                if (!TimeOffsetEvent.ProgressOffsetFormat.isValidTimeOffset(progressValue)) {
                    return@outer
                }

                val url = getText(node) ?: return@outer
                val timeInMS = VastTimeUtils.parseVastTime(progressValue)
                // Null or negative parse results are dropped, and the raw offset string becomes
                // the event's label.
                if (timeInMS != null && timeInMS >= 0) {
                    add(TimeOffsetEvent(url, timeInMS, progressValue))
                }
            }
        }.toList()
    }
}
