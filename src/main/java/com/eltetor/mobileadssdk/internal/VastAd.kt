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
        XmlNodes.findAll(node, "Impression").forEach {
            // Impression and Error elements with null content are skipped, not added as empty
            // trackers.
            it.content?.let { value: String ->
                impressions.add(Tracker(value, label = "impression"))
            }
        }

        XmlNodes.findAll(node, "Error").forEach {
            it.content?.let { value: String ->
                errors.add(Tracker(value, label = "error", repeatable = true))
            }
        }

        XmlNodes.findFirst(node, "Creatives")?.let { creativesNode ->
            XmlNodes.findAll(creativesNode, "Creative").forEach {
                // Only a Creative with a Linear child yields a linear creative. Its UniversalAdId
                // is read from the enclosing Creative, not from the Linear node.
                XmlNodes.findFirst(it, "Linear")?.let { linearNode ->
                    linearCreatives.add(
                        LinearCreative(
                            linearNode,
                            XmlNodes.findFirst(it, "UniversalAdId")?.content
                        )
                    )
                }
            }
        }

        // Creatives is walked again, so companions come from every Creative whether or not it had
        // a Linear child.
        XmlNodes.findFirst(node, "Creatives")?.let { creativesNode ->
            XmlNodes.findAll(creativesNode, "Creative").forEach {
                XmlNodes.findFirst(it, "CompanionAds")?.let { companionAdsNode ->
                    XmlNodes.findAll(companionAdsNode, "Companion").forEach { companionNode ->
                        companionAds.add(CompanionAd(companionNode))
                    }
                }
            }
        }

        // Null when the ad has no Extensions element. AdVerifications below follows the same rule.
        extensions = XmlNodes.findFirst(node, "Extensions")?.let { ExtensionParser(it) }

        adVerifications = XmlNodes.findFirst(node, "AdVerifications")?.let {
            AdVerifications(it)
        }
    }
}
