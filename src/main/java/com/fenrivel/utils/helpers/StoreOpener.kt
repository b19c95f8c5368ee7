/*
 * Opens this app's store listing. openStore builds a view intent from a scheme resource plus the
 * package id and looks for an activity from the store package named in resources. When it finds
 * one, it launches that activity directly; otherwise it launches the web listing. Both launches go
 * through startActivitySafely, which logs a fixed message and then starts the intent if it is
 * non-null.
 */
package com.fenrivel.utils.helpers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.fenrivel.vipspades.R
import com.safedk.android.utils.Logger

object StoreOpener {

    fun openStore(context: Context) {
        var storeIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(context.getString(R.string.STORE_SCHEME) + "com.fenrivel.vipspades")
        )

        var storeOpened = false
        val packageManager: PackageManager = context.packageManager
        // Lists every installed activity that can handle the store URI; flags 0 applies no extra
        // filtering.
        val otherApps = packageManager.queryIntentActivities(storeIntent, 0)

        for (app in otherApps) {
            // Only an activity from the STORE_PACKAGE_ID package is used, and the break stops the
            // loop at the first match.
            if (app.activityInfo.applicationInfo.packageName == context.getString(R.string.STORE_PACKAGE_ID)) {
                val storeActivity = app.activityInfo
                val storeName =
                    ComponentName(storeActivity.applicationInfo.packageName, storeActivity.name)

                // NEW_TASK lets the launch work from a non-Activity context. The other flags bring
                // an existing store task forward and clear activities above the target.
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Setting the component makes the intent explicit, so the chosen store activity
                // opens without a chooser.
                storeIntent.component = storeName

                startActivitySafely(context, storeIntent)
                storeOpened = true
                break
            }
        }

        // No store app found: open the store page in the browser.
        if (!storeOpened) {
            storeIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + "com.fenrivel.vipspades")
            )

            // This is an implicit intent, so the system picks the app that handles the web link.
            startActivitySafely(context, storeIntent)
        }
    }

    @JvmStatic
    fun startActivitySafely(context: Context, activityIntent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // A null intent is ignored. If no activity can handle a non-null intent, startActivity
        // throws ActivityNotFoundException to the caller.
        activityIntent?.let {
            context.startActivity(it)
        }
    }
}
