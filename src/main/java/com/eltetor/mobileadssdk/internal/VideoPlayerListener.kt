package com.eltetor.mobileadssdk.internal

/**
 * Adds showing and hiding the icon to the end card call of Task2.
 */
internal interface VideoPlayerListener : Task2 {

    fun showIcon(vastIconView: VastIconView)

    fun hideIcon()
}
