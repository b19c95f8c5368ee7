/*
 * Reads one Ad node's InLine and Wrapper children and its sequence attribute; a non-numeric
 * sequence makes toInt() throw NumberFormatException.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VastAdNode(adNode: Node) {
    val inLine: InlineAd? = adNode.findChild("InLine")?.let { InlineAd(it) }
    val wrapper: VastWrapper? = adNode.findChild("Wrapper")?.let { VastWrapper(it) }
    val sequence: Int? = adNode.getAttribute("sequence")?.toInt()
}
