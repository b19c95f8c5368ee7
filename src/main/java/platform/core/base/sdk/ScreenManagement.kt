package platform.core.base.sdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager

/**
 * Keeps the game's screens in sticky immersive full screen: the status and navigation bars stay
 * hidden and come back hidden after a swipe, the soft keyboard or a dialog reveals them.
 */
class ScreenManagement(private val context: Context) {

    private val activity: Activity?
        get() = context as? Activity

    /** Full screen window, no status bar. */
    fun applyScreenMode() {
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /** Hides the system bars. */
    fun hideSystemBars() {
        activity?.window?.decorView?.systemUiVisibility = IMMERSIVE_FLAGS
    }

    /** Hides the bars again whenever they show. */
    fun keepSystemBarsHidden() {
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                hideSystemBars()
            }
        }
    }

    companion object {
        private const val IMMERSIVE_FLAGS = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
