/*
 * Wraps each child Verification element of the given XML node in an AdVerification, keeping
 * document order.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class AdVerifications(adVerificationNode: Node) {

    val verifications: ArrayList<AdVerification> = XmlNodes.findChildren(adVerificationNode, "Verification")
        .let { nodes -> nodes.mapTo(ArrayList<AdVerification>(nodes.size)) { AdVerification(it) } }
}
