/*
 * Takes the splash animation and background views out of the container, then sets the activity's
 * requested orientation from a string resource. The views are found by id in the whole activity,
 * not by a search of viewContainer, so they must carry these ids.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.tasks.Command
import com.fenrivel.vipspades.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HideSplashScreenCommand(private val activity: Activity, private var viewContainer: View): Command {
    override fun execute() {
        hideSplash()
    }

    private fun hideSplash() {

        val frameLayout = viewContainer as FrameLayout
        val lottieAnimationView = activity.findViewById<LottieAnimationView>(R.id.lootie_animation_view_id)
        val backgroundImageView = activity.findViewById<ImageView>(R.id.splash_background_view_id)

        // This block runs when at least one of the two views exists, and the animation is
        // cancelled right away.
        if(lottieAnimationView != null || backgroundImageView != null) {
            lottieAnimationView?.cancelAnimation()

            // Dispatchers.Main posts the removal, so it runs after hideSplash returns, even when
            // hideSplash is called on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                // UI code goes here
                frameLayout.removeView(lottieAnimationView)
                frameLayout.removeView(backgroundImageView)
            }
        }

        // Only exact matches count: "landscape" gives SENSOR_LANDSCAPE, while "Landscape" or any
        // other value gives UNSPECIFIED.
        val requestOrientation = activity.getString(R.string.DEFAULT_ORIENTATION)

        activity.requestedOrientation = when (requestOrientation) {
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
