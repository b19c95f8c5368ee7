package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VastResource(resourceNode: Node) {
    val staticResourceUrl: String?
    val creativeType: String?
    val iframeUrl: String?
    val htmlUrl: String?

    init {
        // Each field is null when its child element is absent.
        staticResourceUrl = XmlUtils.findChildNode(resourceNode, "StaticResource")?.let(XmlUtils::getNodeValue)
        // Lowercased so that values differing only in case compare equal.
        creativeType =
            XmlUtils.findChildNode(resourceNode, "StaticResource")?.let { node ->
                XmlUtils.getAttributeValue(node, "creativeType")
            }?.lowercase()
        iframeUrl = XmlUtils.findChildNode(resourceNode, "IFrameResource")?.let(XmlUtils::getNodeValue)
        htmlUrl = XmlUtils.findChildNode(resourceNode, "HTMLResource")?.let(XmlUtils::getNodeValue)
    }
    fun getStaticResource() = staticResourceUrl
    fun getIframeResource() = iframeUrl
    fun getHtmlResource() = htmlUrl
}
