package com.eltetor.mobileadssdk.internal

/**
 * Applies one mute change to both the primary and the secondary ad. Each ad is updated and
 * notified only if its stored start_muted differs.
 */
class MuteStateListener2(private val session: AdPresenter) : (Boolean) -> Unit {
    override fun invoke(isMuted : Boolean) {
        session.primaryAd?.takeIf { it.adData.start_muted != isMuted }?.apply {
            adData.start_muted = isMuted
            if (isMuted) {
                onMute()
            } else {
                onUnmute()
            }
        }
        session.secondaryAd?.takeIf { it.adData.start_muted != isMuted }?.apply {
            adData.start_muted = isMuted
            if (isMuted) {
                onMute()
            } else {
                onUnmute()
            }
        }
    }
}
