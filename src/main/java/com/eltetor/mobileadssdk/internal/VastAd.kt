/*
 * Parses one VAST ad node into impression and error trackers, linear creatives, companion ads, and
 * optional Extensions and AdVerifications parsers. Everything is filled once during construction,
 * and later changes to the node are not reflected.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal open class VastAd(node: Node) {

    val impressions = ArrayList<Tracker>()

    val errors = ArrayList<Tracker>()

    val linearCreatives = ArrayList<LinearCreative>()

    val companionAds = ArrayList<CompanionAd>()

    val extensions: ExtensionParser?

    val adVerifications: AdVerifications?

    init {
        XmlNodes.findChildren(node, "Impression").forEach {
            // Impression elements with no text are skipped.
            it.getText()?.let { value: String ->
                impressions.add(Tracker(value, label = "impression"))
            }
        }

        // Error trackers are created repeatable, while impression trackers keep the default.
        XmlNodes.findChildren(node, "Error").forEach {
            it.getText()?.let { value: String ->
                errors.add(Tracker(value, label = "error", repeatable = true))
            }
        }

        XmlNodes.findChild(node, "Creatives")?.let { creativesNode ->
            XmlNodes.findChildren(creativesNode, "Creative").forEach {
                // Creatives without a Linear child are skipped. UniversalAdId is read from the
                // Creative node, as a sibling of Linear.
                XmlNodes.findChild(it, "Linear")?.let { linearNode ->
                    linearCreatives.add(
                        LinearCreative(
                            linearNode,
                            XmlNodes.findChild(it, "UniversalAdId")?.getText()
                        )
                    )
                }
            }
        }

        // Walks the same Creative nodes a second time, so a Creative holding both Linear and
        // CompanionAds adds to both lists.
        XmlNodes.findChild(node, "Creatives")?.let { creativesNode ->
            XmlNodes.findChildren(creativesNode, "Creative").forEach {
                XmlNodes.findChild(it, "CompanionAds")?.let { companionAdsNode ->
                    XmlNodes.findChildren(companionAdsNode, "Companion").forEach { companionNode ->
                        companionAds.add(CompanionAd(companionNode))
                    }
                }
            }
        }

        // Null when the node has no Extensions child.
        extensions = XmlNodes.findChild(node, "Extensions")?.let { ExtensionParser(it) }

        adVerifications = XmlNodes.findChild(node, "AdVerifications")?.let {
            AdVerifications(it)
        }
    }
}
