/*
 * Describes one ad resource by its content string, delivery kind, static subtype and pixel size,
 * and is abstract, so only subclasses can be built. The companion holds fixed lists of image and
 * JavaScript MIME type strings.
 */
package com.eltetor.mobileadssdk.internal

internal abstract class AdResource constructor(
    val resource: String,
    val type: ResourceType,
    val staticResourceType: StaticResourceType,
    val width: Int,
    val height: Int
) {

    enum class ResourceType {
        HTML_RESOURCE,
        STATIC_RESOURCE,
        IFRAME_RESOURCE
    }

    enum class StaticResourceType {
        NONE,
        IMAGE,
        JAVASCRIPT
    }

    companion object MimeTypes {

        val imageMimeTypes: List<String> = listOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/bmp",
            "image/gif",
            "image/webp"
        )

        val javascriptMimeTypes: List<String> = listOf(
            "application/javascript",
            "application/x-javascript",
            "text/javascript"
        )
    }

    /**
     * Null from construction until a view is assigned, so readers must handle the absent case.
     */
    var view: VastResourceView? = null
}
