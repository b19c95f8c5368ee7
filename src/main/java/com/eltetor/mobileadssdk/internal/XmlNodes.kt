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
    fun attr(node: Node, name: String): String? = (node as? Element)?.takeIf { it.hasAttribute(name) }?.getAttribute(name)
    fun children(node: Node, name: String): List<Node> {
        val list = ArrayList<Node>()
        val nodes = node.childNodes
        for (i in 0 until nodes.length) {
            val child = nodes.item(i)
            if (child.nodeType == Node.ELEMENT_NODE && child.nodeName == name) list.add(child)
        }
        return list
    }
    fun child(node: Node, name: String): Node? = children(node, name).firstOrNull()
    fun text(node: Node): String? = node.textContent?.trim()?.takeIf { it.isNotEmpty() }
    fun getAttribute(node: Node, name: String) = attr(node, name)
    fun getText(node: Node) = text(node)
    fun findAll(node: Node, name: String) = children(node, name)
    fun findFirst(node: Node, name: String) = child(node, name)
}

internal object XmlUtils {
    fun elementsNamed(node: Node, name: String) = XmlNodes.children(node, name)
    fun findChildNode(node: Node, name: String) = XmlNodes.child(node, name)
    fun getNodeValue(node: Node) = XmlNodes.text(node)
    fun getAttributeValue(node: Node, name: String) = XmlNodes.attr(node, name)
}

internal fun Node.getAttribute(name: String) = XmlNodes.attr(this, name)
internal fun Node.attribute(name: String) = XmlNodes.attr(this, name)
internal fun Node.findChild(name: String) = XmlNodes.child(this, name)
internal fun Node.child(name: String) = XmlNodes.child(this, name)
internal fun Node.findChildren(name: String) = XmlNodes.children(this, name)
internal fun Node.children(name: String) = XmlNodes.children(this, name)
internal fun Node.childrenByName(name: String) = XmlNodes.children(this, name)
internal fun Node.getText() = XmlNodes.text(this)
internal fun Node.text() = XmlNodes.text(this)
internal val Node.content: String? get() = XmlNodes.text(this)

internal fun Node.findChildByAttribute(name: String, attribute: String, value: String) =
    XmlNodes.children(this, name).firstOrNull { XmlNodes.attr(it, attribute) == value }

internal fun Node.findChildrenByAttributeValues(name: String, attribute: String, values: List<String>) =
    ArrayList(XmlNodes.children(this, name).filter { XmlNodes.attr(it, attribute) in values })

/**
 * The text of the root's own Error element, the URL to call when the document holds no usable ad.
 */
internal fun Document.findErrorUrl() = documentElement?.let { XmlNodes.child(it, "Error") }?.let { XmlNodes.text(it) }

@JvmName("findChildOf")
internal fun findChild(node: Node, name: String) = XmlNodes.child(node, name)

@JvmName("getTextOf")
internal fun getText(node: Node) = XmlNodes.text(node)

@JvmName("getAttributeOf")
internal fun getAttribute(node: Node, name: String) = XmlNodes.attr(node, name)
