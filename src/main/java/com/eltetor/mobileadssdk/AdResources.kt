package com.eltetor.mobileadssdk

import com.fenrivel.vipspades.R

/**
 * Drawables of the ad screen's controls.
 */
internal object AdResources {
    val CLOSE_ICON = R.drawable.eltetor_close
    val CLOSE_BACKGROUND = R.drawable.eltetor_close_background
    val soundOn = R.drawable.eltetor_sound_on
    val soundOff = R.drawable.eltetor_sound_off
}

/**
 * Raw files the SDK loads: the OM SDK script and the VPAID player page.
 */
internal object RawResourceIds {
    val OMSDK_V1 = R.raw.eltetor_omsdk_v1
    val VPAID_PLAYER = R.raw.eltetor_vpaid_player
}
