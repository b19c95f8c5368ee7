package com.eltetor.mobileadssdk.internal

/**
 * Routes a mute change to the presenter's mute or unmute tracking.
 */
internal class MuteStateListener2(private val adPresenter: AdPresenter2) : (Boolean) -> Unit {
    override fun invoke(isMuted: Boolean) {
        if (isMuted) {
            adPresenter.onMute()
        } else {
            adPresenter.onUnmute()
        }
    }
}
