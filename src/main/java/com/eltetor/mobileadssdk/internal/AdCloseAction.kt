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
        val playhead = ad.playhead
        // Only an uncompleted interstitial with a positive playhead and duration, not yet skipped,
        // can take the special path. Every other ad finishes.
        if (playhead != null &&
            playhead > 0 &&
            ad.duration > 0 &&
            !ad.skipped &&
            !ad.completed &&
            ad.adData.adType == AdFormats.AdType.INTERSTITIAL
        ) {
            // When playhead is below duration, skip is called instead of finish.
            if (playhead < ad.duration) {
                ad.skip()
            } else {
                ad.finish()
            }
        } else {
            ad.finish()
        }
    }
}
