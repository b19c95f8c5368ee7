/*
 * Reads an ad verification XML node into its vendor, its omid JavaScript resource, its tracking
 * events and its parameter text.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class AdVerification(adVerification: Node) {

    val vendor: String? = adVerification.getAttribute("vendor")
    val javascriptResource: String? = adVerification.findChildByAttribute("JavaScriptResource", "apiFramework", "omid")?.getText()
    val trackingEvents: VerificationTrackingEvents? = adVerification.findChild("TrackingEvents")?.let { VerificationTrackingEvents(it) }
    val verificationParameters: String? = adVerification.findChild("VerificationParameters")?.getText()
}
