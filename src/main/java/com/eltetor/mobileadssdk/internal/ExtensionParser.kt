/*
 * Builds one AdVerificationsExtension for each child node named "Extension" under the given
 * parent, eagerly, when the parser is constructed.
 */
package com.eltetor.mobileadssdk.internal

import org.w3c.dom.Node

internal class ExtensionParser(extensionParentNode: Node) {
    val extensions = extensionParentNode
        .findChildren("Extension")
        .map { AdVerificationsExtension(it) }
}
