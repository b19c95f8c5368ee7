package com.eltetor.mobileadssdk.internal

/**
 * An AdResource that adds the icon's API framework and click-through URL.
 */
internal class IconResource(
    resource: String,
    type: AdResource.ResourceType,
    staticResourceType: AdResource.StaticResourceType,
    width: Int,
    height: Int,
    val apiFramework: String?,
    val clickThroughUrl: String?,
) : AdResource(resource, type, staticResourceType, width, height)
