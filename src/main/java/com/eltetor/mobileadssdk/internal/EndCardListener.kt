package com.eltetor.mobileadssdk.internal

/**
 * Shows the ad's end card, the companion ad, in place of the main ad view.
 */
interface EndCardListener {
    fun showEndCard()
}
