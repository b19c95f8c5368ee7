package com.fenrivel.base.commands.controllers

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.tasks.Command
import com.fenrivel.vipspades.R

/**
 * Cancels the animation in the view lottieAnimationId. That view must already be in the activity's
 * layout when execute runs.
 */
class LottieAnimationCommand(
    private val activity: Activity
) : Command {

    private fun cancelLottieAnimation() {
        activity.findViewById<LottieAnimationView>(R.id.lottieAnimationId)!!.cancelAnimation()
    }

    override fun execute() {
        cancelLottieAnimation()
    }
}
