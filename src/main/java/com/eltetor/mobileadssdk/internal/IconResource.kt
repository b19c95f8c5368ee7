package com.eltetor.mobileadssdk.internal

/**
 * An AdResource that adds the icon's API framework, click-through URL and position.
 */
internal class IconResource(
    resource: String,
    type: AdResource.ResourceType,
    staticResourceType: AdResource.StaticResourceType,
    width: Int,
    height: Int,
    val apiFramework: String?,
    val clickThroughUrl: String?,
    val xPosition: String?,
    val yPosition: String?,
) : AdResource(resource, type, staticResourceType, width, height)
