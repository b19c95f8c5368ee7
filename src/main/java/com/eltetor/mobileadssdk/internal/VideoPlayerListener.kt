package com.eltetor.mobileadssdk.internal

/**
 * Adds showing and hiding the icon to the end card call of EndCardListener.
 */
internal interface VideoPlayerListener : EndCardListener {

    fun showIcon(vastIconView: VastIconView)

    fun hideIcon()
}
