/*
 * Reads one VAST MediaFile XML node into its size, type attribute, API framework, URL text and
 * bitrate.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import org.w3c.dom.Node

internal class MediaFile(mediaFileNode: Node) {
    val width = XmlNodes.getAttribute(mediaFileNode, "width")?.toInt() ?: 0
    val height = XmlNodes.getAttribute(mediaFileNode, "height")?.toInt() ?: 0
    val type = XmlNodes.getAttribute(mediaFileNode, "type")
    val url = XmlNodes.getText(mediaFileNode)
    val uri = url?.let { Uri.parse(it) }
    /**
     * An explicit bitrate wins. Otherwise minBitrate and maxBitrate are averaged, so 500 and 1500
     * give 1000, or whichever one exists is used, else null. A non-numeric value throws from
     * toInt.
     */
    val bitrate : Int? = XmlNodes.getAttribute(mediaFileNode, "bitrate")?.toInt()
        ?: XmlNodes.getAttribute(mediaFileNode, "minBitrate")?.toInt().let { minBitrate ->
            XmlNodes.getAttribute(mediaFileNode, "maxBitrate")?.toInt().let { maxBitrate ->
                if (minBitrate != null && maxBitrate != null)
                    (minBitrate + maxBitrate) / 2
                else minBitrate ?: maxBitrate
            }
        }
    val apiFramework = XmlNodes.getAttribute(mediaFileNode, "apiFramework")
}
