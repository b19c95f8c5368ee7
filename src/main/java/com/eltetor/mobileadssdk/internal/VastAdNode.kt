package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VastAdNode(adNode: Node) {
    val inLine: VastInline? = adNode.findChild("InLine")?.let { VastInline(it) }
    val wrapper: VastWrapper? = adNode.findChild("Wrapper")?.let { VastWrapper(it) }
    /**
     * toInt throws NumberFormatException if a sequence attribute is present but not an integer.
     */
    val sequence: Int? = adNode.getAttribute("sequence")?.toInt()
}
