package com.fenrivel.base.commands.controllers

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.tasks.Command
import com.fenrivel.vipspades.R

/**
 * Adds a full-size background and a Lottie view to the container. HideSplashScreenCommand later
 * removes both by their ids.
 */
class AddSplashViewsCommand(private val activity: Activity, private val context: Context, private var viewContainer: View): Command {
    override fun execute() {
        addSplashViews()
    }

    private fun addSplashViews() {

        val frameLayout = viewContainer as FrameLayout

        // Layout params: wrap content for the animation, match parent for the background
        val lottieParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        val backgroundImageViewParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val lottieAnimationView = LottieAnimationView(context)
        val backgroundImageView = ImageView(context)

        // These ids are how HideSplashScreenCommand finds the views, so the two files must use the
        // same ids.
        lottieAnimationView.id = R.id.lootie_animation_view_id; lottieAnimationView.layoutParams = lottieParams
        lottieAnimationView.setAnimation("data.json")
        lottieAnimationView.setImageAssetsFolder("images/")

        backgroundImageView.id = R.id.splash_background_view_id
        backgroundImageView.setImageResource(R.drawable.screen)
        backgroundImageView.layoutParams = backgroundImageViewParams
        backgroundImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // The background is added first, so the FrameLayout draws the animation view on top of it.
        frameLayout.addView(backgroundImageView)
        frameLayout.addView(lottieAnimationView)

        // The start frame comes from the LOOTIE_ANIMATION_FRAME_START integer resource. The
        // listener is attached before playAnimation() so the first end is caught.
        lottieAnimationView.setMinFrame(context.resources.getInteger(R.integer.LOOTIE_ANIMATION_FRAME_START))
        lottieAnimationView.addAnimatorListener(LoopAnimationListener(lottieAnimationView))
        lottieAnimationView.playAnimation()
    }

    /**
     * Every end resets the range to frames 60 to 120, which replaces the start frame from the
     * resource, and then calls playAnimation() again. Nothing here ends the cycle.
     */
    class LoopAnimationListener(private val lottieAnimationView: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            lottieAnimationView.setMinAndMaxFrame(60, 120)
            lottieAnimationView.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }
}
