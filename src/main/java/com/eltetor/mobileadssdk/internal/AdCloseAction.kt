package com.eltetor.mobileadssdk.internal

internal class AdCloseAction(private val presenter: AdPresenter) : () -> Unit {

    override operator fun invoke() {
        presenter.primaryAd?.let { primary ->
            closeAd(primary)
        }

        presenter.secondaryAd?.let { secondary ->
            closeAd(secondary)
        }
    }

    private fun closeAd(ad: CreativeController) {
        val adDuration = ad.adId
        // Only an uncompleted interstitial with a positive adId and playbackPosition, whose video has
        // not started, can take the special path. Every other ad finishes.
        if (adDuration != null &&
            adDuration > 0 &&
            ad.playbackPosition > 0 &&
            !ad.videoStarted &&
            !ad.completed &&
            ad.adData.adType == AdFormats.AdType.INTERSTITIAL
        ) {
            // When adId is below playbackPosition, onVideoStarted is called instead of finish.
            if (adDuration < ad.playbackPosition) {
                ad.onVideoStarted()
            } else {
                ad.finish()
            }
        } else {
            ad.finish()
        }
    }
}
