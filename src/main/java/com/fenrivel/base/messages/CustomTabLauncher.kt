/*
 * Parses the first element of a Cordova argument array into a request. For the login action, it
 * stores the callback on UIActivity and opens the request's URL in a browser custom tab. The
 * companion helper logs every launch attempt and skips the launch when the URI is null.
 */
package com.fenrivel.base.messages

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.fenrivel.base.activities.UIActivity
import com.google.gson.Gson
import com.safedk.android.utils.Logger
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException

class CustomTabLauncher {
    @Throws(JSONException::class)
    fun handle(callback: CallbackContext,
               args: JSONArray,
               activity: Activity,
               view: View?) {
        // Only args[0] is read. A missing or non-object entry throws JSONException out of handle.
        val request: TamatemRequest = Gson()
            .fromJson<TamatemRequest>(
                args
                    .getJSONObject(0)
                    .toString(),
                TamatemRequest::class.java)
        if (request.action == ETamatemAction.Login) {
            // This is set before the tab opens and is not answered here. Any other action leaves
            // the callback untouched.
            UIActivity.pendingCallback = callback
            val intent: CustomTabsIntent = CustomTabsIntent.Builder().build()
            launchUrlLogged(intent, activity, Uri.parse(request.params.url))
        }
    }

    companion object {
        // Logs the call, then opens the URL in a custom tab unless it is null
        @JvmStatic
        fun launchUrlLogged(intent: CustomTabsIntent, context: Context, uri: Uri?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            if (uri == null) {
                return
            }
            intent.launchUrl(context, uri)
        }
    }
}
