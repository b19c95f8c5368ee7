package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

/**
 * Base for parsers that read <Tracking> elements found under [trackingEventsNode].
 */
internal abstract class TrackingEventsParser(val trackingEventsNode: Node) {

    /**
     * Finds all nodes like `<Tracking event="creativeView">https://tracker.example/view</Tracking>`
     * where [attributeValue] is a content of attribute with name `event`.
     */
    fun findTrackingNodes(attributeValue: String): ArrayList<Node> =
        trackingEventsNode.findChildrenByAttributeValues("Tracking", "event", listOf(attributeValue))

    /**
     * Parses all nodes with attribute value equal to [attributeValue]
     * and returns an array of [Tracker] with tracking url and its attribute.
     */
    fun parseTrackingEvents(attributeValue: String, isRepeatable: Boolean = false): ArrayList<Tracker> = ArrayList<Tracker>().apply {
        // Creates one event per Tracking node that has text, in document order, and every event
        // shares this name and repeatability.
        extractContents(attributeValue).forEach {
            add(
                Tracker(
                    label = attributeValue,
                    repeatable = isRepeatable,
                    content = it,
                ),
            )
        }
    }

    /**
     * Parses all nodes with attribute value equal to [attributeValue]
     * and returns an array of their non-null contents.
     */
    fun extractContents(attributeValue: String) = ArrayList<String>().apply {
        // Nodes whose text is null are skipped, so the result can be shorter than the node list.
        findTrackingNodes(attributeValue).forEach { node -> node.getText()?.let { add(it) } }
    }
}
