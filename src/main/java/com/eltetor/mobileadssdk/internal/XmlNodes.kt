@file:JvmName("XmlNodeExtensions")

package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * DOM helpers of the VAST parsers: a child is a direct child element, an attribute is its value
 * or null, and a text is the node's trimmed text content or null when empty.
 */
internal object XmlNodes {
    fun getAttribute(node: Node, name: String): String? = (node as? Element)?.takeIf { it.hasAttribute(name) }?.getAttribute(name)
    fun findChildren(node: Node, name: String): List<Node> {
        val list = ArrayList<Node>()
        val nodes = node.childNodes
        for (i in 0 until nodes.length) {
            val child = nodes.item(i)
            if (child.nodeType == Node.ELEMENT_NODE && child.nodeName == name) list.add(child)
        }
        return list
    }
    fun findChild(node: Node, name: String): Node? = findChildren(node, name).firstOrNull()
    fun getText(node: Node): String? = node.textContent?.trim()?.takeIf { it.isNotEmpty() }
}

internal fun Node.getAttribute(name: String) = XmlNodes.getAttribute(this, name)
internal fun Node.findChild(name: String) = XmlNodes.findChild(this, name)
internal fun Node.findChildren(name: String) = XmlNodes.findChildren(this, name)
internal fun Node.getText() = XmlNodes.getText(this)

internal fun Node.findChildByAttribute(name: String, attribute: String, value: String) =
    XmlNodes.findChildren(this, name).firstOrNull { XmlNodes.getAttribute(it, attribute) == value }

internal fun Node.findChildrenByAttributeValues(name: String, attribute: String, values: List<String>) =
    ArrayList(XmlNodes.findChildren(this, name).filter { XmlNodes.getAttribute(it, attribute) in values })

/**
 * The text of the root's own Error element, the URL to call when the document holds no usable ad.
 */
internal fun Document.findErrorUrl() = documentElement?.let { XmlNodes.findChild(it, "Error") }?.let { XmlNodes.getText(it) }

@JvmName("findChildOf")
internal fun findChild(node: Node, name: String) = XmlNodes.findChild(node, name)

@JvmName("getTextOf")
internal fun getText(node: Node) = XmlNodes.getText(node)

@JvmName("getAttributeOf")
internal fun getAttribute(node: Node, name: String) = XmlNodes.getAttribute(node, name)
