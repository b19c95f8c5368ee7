/*
 * Shows one cached ad full screen, with this activity serving as the presenter's VideoPlayerView
 * so controllers can update the overlay. onCreate reads an ad id and a unit id from the intent and
 * removes the matching entry from AdCache. It builds either a PlayerAdController as primaryAd or a
 * VpaidAdController as secondaryAd; if neither is built, it dispatches AD_SHOW_FAILED and
 * finishes. Otherwise it stacks the ad view, a hidden end card, the close/countdown view and the
 * mute button, then registers the overlays with any OMID session. The lifecycle callbacks pause
 * and resume the ad: onPause releases the ExoPlayer after saving its position, and onResume
 * rebuilds it and seeks back.
 */
package com.eltetor.mobileadssdk.adviews

import android.app.Activity
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.internal.AdCache
import com.eltetor.mobileadssdk.internal.AdCloseAction
import com.eltetor.mobileadssdk.internal.AdFormats
import com.eltetor.mobileadssdk.internal.AdPresenter
import com.eltetor.mobileadssdk.internal.EltetorInternal
import com.eltetor.mobileadssdk.internal.CloseButtonView
import com.eltetor.mobileadssdk.internal.CompanionAdView
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.ExoPlayerListener
import com.eltetor.mobileadssdk.internal.FriendlyObstructionPurpose
import com.eltetor.mobileadssdk.internal.MuteButtonLayout
import com.eltetor.mobileadssdk.internal.MuteStateListener
import com.eltetor.mobileadssdk.internal.ListenerRegistry
import com.eltetor.mobileadssdk.internal.OmidJsBridge
import com.eltetor.mobileadssdk.internal.OmidLogger
import com.eltetor.mobileadssdk.internal.OmidPreconditions
import com.eltetor.mobileadssdk.internal.PlayerAdController
import com.eltetor.mobileadssdk.internal.VastIconView
import com.eltetor.mobileadssdk.internal.VastPosition
import com.eltetor.mobileadssdk.internal.VideoPlayerController
import com.eltetor.mobileadssdk.internal.VideoPlayerView
import com.eltetor.mobileadssdk.internal.VpaidAdController
import com.eltetor.mobileadssdk.internal.VpaidState

import org.json.JSONException
import org.json.JSONObject

internal class FullscreenAdActivity : Activity(), VideoPlayerView {

    companion object {
        /**
         * Reads the bottom system-bar inset, from the systemBars type on API 30+ and from the
         * deprecated field below that. Only a positive inset sets the bottom margin, so a zero
         * inset leaves any earlier margin in place. The view's layoutParams must be RelativeLayout
         * params or null, because the cast throws for any other type. The insets are returned
         * unchanged, so they are not consumed.
         */
        internal fun applyBottomInset(view: View, hostView: View, insets: WindowInsets): WindowInsets {
            val bottomInset = if (android.os.Build.VERSION.SDK_INT >= 30) {
                insets.getInsets(WindowInsets.Type.systemBars()).bottom
            } else {
                @Suppress("DEPRECATION") val bottom = insets.systemWindowInsetBottom
                bottom
            }
            if (bottomInset > 0) (view.layoutParams as RelativeLayout.LayoutParams?)?.bottomMargin = bottomInset
            return insets
        }
    }

    /**
     * Created in onCreate before any early return, so onPause, onResume and onDestroy can use it
     * even when the show failed.
     */
    lateinit var presenter: AdPresenter
    /**
     * These lateinit views are assigned in onCreate only after an ad controller has been found.
     */
    lateinit var rootLayout: RelativeLayout
    lateinit var mainAdView: ViewGroup
    lateinit var closeAndCountdownView: CloseButtonView
    lateinit var muteButtonView: MuteButtonLayout
    /**
     * Set by showIcon; while it is null, hideIcon does nothing.
     */
    var iconView: VastIconView? = null
    /**
     * Holds the companion view, which is added hidden. It is null when neither controller returns
     * one, and then showEndCard returns without hiding the main ad view.
     */
    var endCardView: CompanionAdView? = null

    // VideoPlayerView implementation
    override fun showIcon(iconView: VastIconView) {
        this.iconView = iconView
        rootLayout.addView(iconView)
    }

    /**
     * Swaps visibility only; both views stay in the layout.
     */
    override fun showEndCard() {
        val endCardView = endCardView ?: return
        mainAdView.visibility = View.GONE
        endCardView.visibility = View.VISIBLE
    }

    override fun hideIcon() {
        iconView?.visibility = View.GONE
    }

    /**
     * Replaces the countdown label with the close icon and sets isCloseEnabled on the close view.
     */
    override fun enableClose() {
        closeAndCountdownView.labelView.visibility = View.GONE
        closeAndCountdownView.closeIcon.visibility = View.VISIBLE
        closeAndCountdownView.isCloseEnabled = true
    }

    /**
     * For example, with duration 15000 and position 12500: (2500 + 999) / 1000 = 3, so the label
     * reads 3 until exactly 12000 ms remain.
     */
    override fun onProgressChanged(positionMs: Int, durationMs: Int) {
        // Remaining whole seconds, rounded up
        closeAndCountdownView.labelView.text = ((durationMs - positionMs + 999) / 1000).toString()
    }

    override fun closeAd() {
        finish()
    }

    /**
     * Only finishes the activity; the message is not used here.
     */
    override fun reportShowFailure(message: String) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show the activity fullscreen (without status bar)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.setBackgroundColor(Color.BLACK)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // On API 30+, content is drawn behind the system bars and the bars are hidden until the
        // user swipes. Older versions get the same effect from the immersive-sticky flag set.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false)
            val insetsController = window.insetsController
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.systemBars())
                insetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION") window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        }

        // The controllers below receive presenter.view and presenter.context, so they receive this
        // activity as both.
        presenter = AdPresenter(view = this, context = this)

        // Set up the ads
        val adIdentifier = intent.getIntExtra("AD_IDENTIFIER", -1)
        val unitId = intent.getStringExtra("UNIT_ID")
        // Records the first failed check. When ad data is found but neither branch below applies,
        // this stays null and the dispatch falls back to MEDIA_URL_AND_VPAID_MISSING.
        var showError: String? = null
        if (adIdentifier == -1) {
            showError = ErrorMessage.AD_IDENTIFIER_EXTRA_MISSING.message
        } else if (unitId == null) {
            showError = ErrorMessage.UNIT_ID_EXTRA_MISSING.message
        } else {
            // Take the matching ad out of the cache
            val cachedAds = AdCache.adsByUnitId
            // The lookup and the removal happen inside one lock on the shared map. The entry is
            // taken out, so the same cached ad cannot be popped twice.
            val adData = synchronized(cachedAds) {
                SdkLogger.debug("BMAS:CACHE_MANAGER", "popAd unitId: $unitId, adIdentifier: $adIdentifier")
                val entries = cachedAds[unitId]
                val entry = entries?.firstOrNull {
                    it.adData.adIdentifier == adIdentifier
                }
                entries?.remove(entry)
                entry?.adData
            }
            if (adData == null) {
                showError = ErrorMessage.COULD_NOT_GET_AD_DATA.message
            } else {
                // A media url with no VPAID config selects the player. Any VPAID config selects
                // VPAID, even when a media url is also present. When both are null, no controller
                // is built.
                if (adData.mediaUrl != null && adData.vpaidConfig == null) {
                    // The presenter listens for finish, completion and progress events from
                    // whichever controller is built.
                    presenter.primaryAd = PlayerAdController(view = presenter.view, context = presenter.context).apply {
                        loadAdData(adData)
                        finishListener = presenter
                        completionListener = presenter
                        progressListener = presenter
                    }
                } else if (adData.vpaidConfig != null) {
                    presenter.secondaryAd =
                        VpaidAdController(view = presenter.view, context = presenter.context).apply {
                            loadAdData(adData)
                            finishListener = presenter
                            completionListener = presenter
                            progressListener = presenter
                        }
                }
            }
        }

        // Without an ad to show, the show fails and the screen ends.
        if (presenter.primaryAd == null && presenter.secondaryAd == null) {
            ListenerRegistry.dispatchWithDefaults(
                adIdentifier,
                ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED,
                showError ?: ErrorMessage.MEDIA_URL_AND_VPAID_MISSING.message
            )
            finish()
            return
        }

        rootLayout = RelativeLayout(this)
        rootLayout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val primaryAd = presenter.primaryAd
        // Uses the player view when there is a primary ad, and otherwise the VPAID creative. The
        // outer !! holds because the earlier check guarantees a secondary ad when there is no
        // primary one. vpaidCreative must already have been set by loadAdData.
        val adView: View = if (primaryAd != null) {
            primaryAd.createPlayerView()
        } else {
            presenter.secondaryAd?.let { secondaryAd ->
                val vpaidView = secondaryAd.vpaidCreative!!
                val omidSession = secondaryAd.vastOmidSession
                if (omidSession != null) {
                    // Registering, starting and sending the loaded event each have their own try,
                    // so a failure in one only logs and does not skip the others.
                    try {
                        omidSession.adSession?.let { adSession ->
                            SdkLogger.debug("BMAS:OMID", "registerAdView")
                            adSession.registerAdView(vpaidView)
                        }
                    } catch (e: Exception) {
                        SdkLogger.logException(e, "BMAS:OMID", e)
                    }
                    try {
                        omidSession.adSession?.let { adSession ->
                            SdkLogger.debug("BMAS:OMID", "start")
                            adSession.start()
                        }
                    } catch (e: Exception) {
                        SdkLogger.logException(e, "BMAS:OMID", e)
                    }
                    val isInterstitial = secondaryAd.adData.adType == AdFormats.AdType.INTERSTITIAL
                    // Send the OMID loaded event with the VAST properties
                    try {
                        val position = VastPosition.STANDALONE
                        omidSession.adEvents?.let { adEvents ->
                            SdkLogger.debug("BMAS:OMID", "loaded")
                            OmidPreconditions.checkSession(adEvents.adSession)
                            if (!adEvents.adSession.isNativeAdSession) {
                                throw IllegalStateException("Impression event is not expected from the Native AdSession")
                            }
                            val adSession = adEvents.adSession
                            val properties = JSONObject()
                            try {
                                properties.put("skippable", false)
                                properties.put("autoPlay", isInterstitial)
                                properties.put("position", position)
                            } catch (e: JSONException) {
                                OmidLogger.logError("VastProperties: JSON error", e)
                            }
                            // loadedEventSent is set only after the JS call returns, so a call
                            // that throws leaves the flag false.
                            if (adSession.loadedEventSent) {
                                throw IllegalStateException("Loaded event can only be sent once")
                            }
                            OmidJsBridge.callJs(adSession.statePublisher.webView, "publishLoadedEvent", properties)
                            adSession.loadedEventSent = true
                        }
                    } catch (e: Exception) {
                        SdkLogger.logException(e, "BMAS:OMID", e)
                    }
                }
                vpaidView
            }!!
        }
        // The chosen view must be a ViewGroup; otherwise the cast throws.
        mainAdView = adView as ViewGroup

        closeAndCountdownView = with(presenter) {
            CloseButtonView(
                context = context,
                closeClickListener = AdCloseAction(presenter = this),
            )
        }

        muteButtonView = with(presenter) {
            MuteButtonLayout(
                context = context,
                onMuteChanged = MuteStateListener(presenter = this),
            )
        }

        // Prefers the primary ad's companion and falls back to the secondary's. It stays hidden
        // until showEndCard.
        endCardView = (presenter.primaryAd?.getCompanionView() ?: presenter.secondaryAd?.getCompanionView())?.let { companionAdView -> companionAdView.apply { visibility = View.GONE } }

        // Layer all the views starting from the bottom-most
        rootLayout.addView(mainAdView)
        endCardView?.let { rootLayout.addView(it) }
        rootLayout.addView(closeAndCountdownView)

        // The mute button is kept above the bottom system bar
        bindBottomInsets(muteButtonView)
        rootLayout.addView(muteButtonView)

        // Register the overlay controls as OMID friendly obstructions
        with(presenter) {
            primaryAd?.omidSession?.let { omidSession ->
                try {
                    omidSession.adSession?.let { adSession ->
                        SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
                        adSession.addFriendlyObstruction(
                            closeAndCountdownView,
                            FriendlyObstructionPurpose.CLOSE_AD,
                            "Countdown and close ad icon",
                        )
                    }
                } catch (e: Exception) {
                    SdkLogger.logException(e, "BMAS:OMID", e)
                }
            }
            secondaryAd?.omidSession?.let { omidSession ->
                try {
                    omidSession.adSession?.let { adSession ->
                        SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
                        adSession.addFriendlyObstruction(
                            closeAndCountdownView,
                            FriendlyObstructionPurpose.CLOSE_AD,
                            "Countdown and close ad icon",
                        )
                    }
                } catch (e: Exception) {
                    SdkLogger.logException(e, "BMAS:OMID", e)
                }
            }
            primaryAd?.omidSession?.let { omidSession ->
                try {
                    omidSession.adSession?.let { adSession ->
                        SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
                        adSession.addFriendlyObstruction(
                            muteButtonView,
                            FriendlyObstructionPurpose.VIDEO_CONTROLS,
                            "Mute Unmute control button",
                        )
                    }
                } catch (e: Exception) {
                    SdkLogger.logException(e, "BMAS:OMID", e)
                }
            }
            secondaryAd?.omidSession?.let { omidSession ->
                try {
                    omidSession.adSession?.let { adSession ->
                        SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
                        adSession.addFriendlyObstruction(
                            muteButtonView,
                            FriendlyObstructionPurpose.VIDEO_CONTROLS,
                            "Mute Unmute control button",
                        )
                    }
                } catch (e: Exception) {
                    SdkLogger.logException(e, "BMAS:OMID", e)
                }
            }
        }

        setContentView(rootLayout)
    }

    /**
     * setOnApplyWindowInsetsListener exists from API 20 (KITKAT_WATCH), so older devices keep the
     * mute button's default margin. Setting the listener replaces any previous one on the decor
     * view.
     */
    fun bindBottomInsets(muteButton: MuteButtonLayout) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            window.decorView.setOnApplyWindowInsetsListener { hostView, insets ->
                applyBottomInset(muteButton, hostView, insets)
            }
        }
    }

    /**
     * Not calling super keeps the back press from finishing the activity.
     */
    override fun onBackPressed() {
        // The back button is ignored while the ad is shown
    }

    /**
     * Both controllers are released before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.apply {
            primaryAd?.release()
            secondaryAd?.release()
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.apply {
            primaryAd?.pauseAd()

            secondaryAd?.apply {
                // The VPAID ad is paused only when its video has started and neither this
                // activity nor the creative has paused it.
                if (!isAdPaused && videoStarted && !pausedByCreative) {
                    pauseAd()
                    // Marks the pause as requested by this activity, not by the creative.
                    pauseRequested = true
                    vpaidCreative?.pauseAd()
                }
            }

            val playerAd = primaryAd
            // A completed player ad is left alone. Otherwise progress updates stop first, so
            // nothing polls a player while it is being released.
            if (playerAd != null && !playerAd.completed) {
                playerAd.playerController?.let { playerController ->
                    playerController.handler.removeCallbacks(playerController.progressRunnable)
                    playerController.playerView.onPause()
                    try {
                        // Remember the playback state and release the player
                        val exoPlayer = playerController.player
                        if (exoPlayer != null) {
                            // Position and item index are saved so onResume can seek back to them.
                            // Setting player to null is what tells onResume to build a new one.
                            playerController.playbackPosition = exoPlayer.currentPosition
                            playerController.currentMediaItemIndex = exoPlayer.currentMediaItemIndex
                            exoPlayer.release()
                        }
                        playerController.player = null
                    } catch (e: Exception) {
                        // On failure, progress updates stay stopped and the error goes to the
                        // controller's onError.
                        playerController.handler.removeCallbacks(playerController.progressRunnable)
                        playerController.onError(e)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // This is needed to ensure that the volume of the video is controlled by the device's media
        // sound volume controls instead of the system volume controls
        volumeControlStream = AudioManager.STREAM_MUSIC

        presenter.apply {
            primaryAd?.resumeAd()

            secondaryAd?.apply {
                // The first resume starts the VPAID ad; startRequested makes that happen only
                // once.
                if (!startRequested) {
                    startRequested = true
                    resumeAd()
                    vpaidCreative?.transitionState(VpaidState.AD_STARTED)
                }

                // The VPAID ad is resumed only when its video has started and this activity,
                // not the creative, paused it.
                if (isAdPaused && videoStarted && !pausedByCreative) {
                    resumeAd()
                    resumeRequested = true
                    vpaidCreative?.resumeAd()
                }
            }

            val playerAd = primaryAd
            if (playerAd != null && !playerAd.completed) {
                playerAd.playerController?.let { playerController ->
                    playerController.playerView.onResume()
                    try {
                        // Recreate the player if it was released on pause
                        if (playerController.player == null) {
                            // The player is rebuilt on the application context, reading data
                            // through the controller's own data source factory.
                            val mediaSourceFactory = DefaultMediaSourceFactory(EltetorInternal.applicationContext)
                                .setDataSourceFactory(playerController.dataSourceFactory)
                            val newPlayer = ExoPlayer.Builder(EltetorInternal.applicationContext)
                                .setMediaSourceFactory(mediaSourceFactory)
                                .build()
                            playerController.playerView.player = newPlayer
                            playerController.player = newPlayer
                        }
                        playerController.player?.let { exoPlayer ->
                            exoPlayer.playWhenReady = true
                            exoPlayer.volume = playerController.volume
                            // The seek happens before setMediaItem, and resetPosition is false, so
                            // the saved position survives the media swap.
                            exoPlayer.seekTo(playerController.currentMediaItemIndex, playerController.playbackPosition)
                            val download = playerController.downloadTracker.downloadsByUri[Uri.parse(playerController.videoUrl)]
                            // A download request is used whenever an entry exists and has not
                            // failed, including one still in progress.
                            val request = if (download != null && download.state != Download.STATE_FAILED) download.request else null
                            // If the video has no download entry or its download failed, the video
                            // is streamed from its url through the cache.
                            exoPlayer.setMediaItem(request?.let { VideoPlayerController.buildMediaItem(it) } ?: MediaItem.fromUri(playerController.videoUrl), false)
                            exoPlayer.addListener(ExoPlayerListener(playerController, exoPlayer))
                            exoPlayer.prepare()
                            // Restarts the periodic progress updates that onPause stopped.
                            playerController.handler.post(playerController.progressRunnable)
                        }
                    } catch (e: Exception) {
                        playerController.handler.removeCallbacks(playerController.progressRunnable)
                        playerController.onError(e)
                    }
                }
            }
        }
    }
}
