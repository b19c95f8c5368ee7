/*
 * Wraps a parsed VAST document. It collects every Ad element at any depth in document order, and
 * turns the document's error URL into a repeatable error tracker.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Document

internal class VastDocument(vastDoc: Document) {
    val document: Document = vastDoc
    val ads: ArrayList<VastAdNode> = ArrayList<VastAdNode>().apply {
        val nodes = vastDoc.getElementsByTagName("Ad")
        for (i in 0 until nodes.length) {
            add(VastAdNode(nodes.item(i)))
        }
    }
    val error: Tracker? = document.findErrorUrl()?.let {
        Tracker(
            label = "error",
            repeatable = true,
            content = it,
        )
    }
}
