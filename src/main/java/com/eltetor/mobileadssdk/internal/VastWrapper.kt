/*
 * Reads a VAST wrapper's VASTAdTagURI text, which is null when that child is absent.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class VastWrapper(wrapperNode: Node) : VastAd(wrapperNode) {
    val adTagUri: String?
    init {
        adTagUri = findChild(wrapperNode, "VASTAdTagURI")?.let { getText(it) }
    }
}
