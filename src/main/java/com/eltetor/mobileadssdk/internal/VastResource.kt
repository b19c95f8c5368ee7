/*
 * Reads the static, iframe and HTML children of a VAST resource node; each value is null when its
 * child is absent.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VastResource(resourceNode: Node) {
    val staticResourceUrl: String?
    val creativeType: String?
    val iframeUrl: String?
    val htmlUrl: String?

    init {
        staticResourceUrl = XmlNodes.findChild(resourceNode, "StaticResource")?.let(XmlNodes::getText)
        // The creativeType attribute is lowercased, so "Image/PNG" is stored as "image/png".
        creativeType =
            XmlNodes.findChild(resourceNode, "StaticResource")?.let { node ->
                XmlNodes.getAttribute(node, "creativeType")
            }?.lowercase()
        iframeUrl = XmlNodes.findChild(resourceNode, "IFrameResource")?.let(XmlNodes::getText)
        htmlUrl = XmlNodes.findChild(resourceNode, "HTMLResource")?.let(XmlNodes::getText)
    }
    /**
     * These getters return the values read at construction.
     */
    fun getStaticResource() = staticResourceUrl
    fun getIframeResource() = iframeUrl
    fun getHtmlResource() = htmlUrl
}
