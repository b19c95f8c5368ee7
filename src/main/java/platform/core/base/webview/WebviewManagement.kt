package platform.core.base.webview

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.fenrivel.utils.helpers.layoutAboveNavigation
import core.app.ui.layout.ViewPositioner
import org.apache.cordova.CordovaWebView
import platform.core.base.sdk.banner.KeyboardWatcher

/**
 * Lays out the game view (and the voice recorder panels) within the usable screen height, less an
 * offset kept clear for the keyboard or a panel.
 */
class WebviewManagement(private val activity: Activity, private val keyboardWatcher: KeyboardWatcher) : ViewPositioner {

    /** First layout of the game view once the page is loading. */
    fun attach(view: View) = adjustLayout(view, keyboardWatcher.height, Gravity.TOP)

    /** Lays the game view out again, keeping clear of the keyboard if it is open. */
    fun refresh(webView: CordovaWebView) = adjustLayout(webView.view, keyboardWatcher.height, Gravity.TOP)

    fun adjustLayout(view: View, offset: Int, gravity: Int) {
        activity.runOnUiThread { view.layoutAboveNavigation(activity, offset, gravity) }
    }

    override fun position(view: View, offset: Int, gravity: Int) = adjustLayout(view, offset, gravity)
}
