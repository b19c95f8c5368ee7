/*
 * Shows a company logo in the splash image view for a set number of milliseconds, then calls
 * onComplete. The logo drawable is looked up by name at runtime. When no "company_logo" drawable
 * exists or the delay is 0 or less, onComplete runs with no pause.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.widget.ImageView
import app.logging.logActivityException
import com.fenrivel.base.tasks.Command
import com.fenrivel.vipspades.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LogoScreenCommand(
    val activity: Activity,
    var onComplete: () -> Unit,
) : Command {
    override fun execute() {

        try {
            val imageView: ImageView = activity.findViewById(R.id.splashBackgroundId)!!
            val delay = activity.resources.getInteger(R.integer.COMPANY_SCREEN_DELAY_MILLISECONDS).toLong()

            val scope = CoroutineScope(Dispatchers.Main)
            // The coroutine runs on the main thread, so delay suspends without blocking the UI,
            // and onComplete is called on the main thread.
            scope.launch {

                val resId = activity.resources.getIdentifier("company_logo", "drawable", activity.packageName)

                // getIdentifier returns 0 when no drawable has that name, so the image is left
                // unchanged.
                if (resId != 0 &&  delay > 0) {

                    imageView.setImageResource(resId)
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    delay(delay)
                }

                // Continue with your next action here after delay
                onComplete()
            }
        } catch (e: Exception) {
            // If the view is missing (the !! throws) or the delay resource can't be read, the
            // error is logged and onComplete still runs.
            activity.logActivityException(e, true)
            onComplete()
        }
    }
}
