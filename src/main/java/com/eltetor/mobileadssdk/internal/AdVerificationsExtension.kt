package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

/**
 * Represents 'AdVerificationsExtension' elements in VAST XML Document.
 */
internal class AdVerificationsExtension(extensionNode: Node) {

    /**
     * Type attribute
     */
    private val type = extensionNode.getAttribute("type")

    /**
     * AdVerifications node
     */
    val verifications = extensionNode.findChild("AdVerifications")?.let { AdVerifications(it) }
}
