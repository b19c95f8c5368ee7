package platform.core.base.sdk.banner

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Watches the soft keyboard over the game view: the ad banner gives way to it, and the game view
 * is laid out above it. [visible] and [height] are the state the listener last acted on.
 */
class KeyboardWatcher(private val activity: Activity) {

    @JvmField
    var visible = false

    @JvmField
    var height = 0

    fun interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean, height: Int)
    }

    /** Calls [listener] whenever the keyboard shows (with its height) or hides (with 0). */
    fun setVisibilityListener(view: View, listener: VisibilityListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            view.getWindowVisibleDisplayFrame(frame)
            val rootHeight = view.rootView.height
            val keyboardHeight = rootHeight - frame.bottom
            val shown = keyboardHeight > rootHeight * KEYBOARD_MIN_SHARE
            if (shown != visible) {
                listener.onVisibilityChanged(shown, if (shown) keyboardHeight else 0)
            }
        }
    }

    /** Closes the keyboard when the game goes to the background. */
    fun pause() {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    private companion object {
        /** Below this share of the screen the covered part is system bars, not a keyboard. */
        const val KEYBOARD_MIN_SHARE = 0.15
    }
}
