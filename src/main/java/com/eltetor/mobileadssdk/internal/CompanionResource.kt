/*
 * A concrete AdResource with no behaviour of its own, passing all five constructor values
 * unchanged to the base class.
 */
package com.eltetor.mobileadssdk.internal

internal class CompanionResource : AdResource {

    constructor(resource: String, type: ResourceType, staticResourceType: StaticResourceType, width: Int, height: Int) : super(resource, type, staticResourceType, width, height)

}
