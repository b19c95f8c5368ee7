package com.fenrivel.base.commands.controllers

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.NativeConfig
import com.fenrivel.vipspades.R

/**
 * onComplete is called only from the animation end listener, and only when NativeConfig has debug
 * enabled.
 */
class SplashAnimationCommand(private val activity: Activity, private val context: Context, var onComplete: () -> Unit): Command {

    override fun execute() {
        setupAnimation()
    }

    private fun setupAnimation() {

        val splashImageView: ImageView = activity.findViewById(R.id.splashBackgroundId)!!
        val lottieAnimationView: LottieAnimationView = activity.findViewById(R.id.lottieAnimationId)!!
        splashImageView.setImageResource(R.drawable.screen)
        splashImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        lottieAnimationView.setAnimation("data.json")
        lottieAnimationView.setImageAssetsFolder("images/")

        // The listener is added before playAnimation() is called, so the first end event is seen.
        lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

            // Outside debug, each end narrows the range to frames 60 to 120 and calls playAnimation() again.
            // This repeats on every end, so onComplete is never reached on this path.
            override fun onAnimationEnd(animation: Animator) {

                val appConfig = NativeConfig.getInstance()

                if (appConfig.isDebugEnabled) {

                    onComplete()

                } else {

                    lottieAnimationView.setMinAndMaxFrame(60, 120)
                    lottieAnimationView.playAnimation()
                }
            }
        })

        lottieAnimationView.playAnimation()
    }
}
