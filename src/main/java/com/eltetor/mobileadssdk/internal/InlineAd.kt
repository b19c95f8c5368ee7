/*
 * Adds the inline element's optional AdServingId text to the shared VastAd parsing.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class InlineAd(inLineNode: Node) : VastAd(inLineNode) {
    val adServingId: String? = XmlNodes.findChild(inLineNode, "AdServingId")?.let(XmlNodes::getText)
}
