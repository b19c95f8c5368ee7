package com.eltetor.mobileadssdk.internal

/**
 * Applies one mute change to both the primary and the secondary ad. Each ad is updated and
 * notified only if its stored muted differs.
 */
internal class MuteStateListener(private val presenter: AdPresenter) : (Boolean) -> Unit {
    override fun invoke(isMuted : Boolean) {
        presenter.primaryAd?.takeIf { it.adData.muted != isMuted }?.apply {
            adData.muted = isMuted
            if (isMuted) {
                onMute()
            } else {
                onUnmute()
            }
        }
        presenter.secondaryAd?.takeIf { it.adData.muted != isMuted }?.apply {
            adData.muted = isMuted
            if (isMuted) {
                onMute()
            } else {
                onUnmute()
            }
        }
    }
}
