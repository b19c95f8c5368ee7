/*
 * Reports an Error to the Cordova callback as a JSON object holding its code and description, and
 * logs the description and code first.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import app.logging.logContextError
import com.fenrivel.base.constants.Error
import org.apache.cordova.CallbackContext
import org.json.JSONObject

internal fun Context.sendError(error: Error, callbackContext: CallbackContext) {
    val errorObj = JSONObject()

    try {
        errorObj.put("code", error.code)
        errorObj.put("description", error.description)
        logContextError(error.description + ":  " + error.code, true)
        callbackContext.error(errorObj)
    } catch (e1: Exception) {
        e1.printStackTrace()
        // If building or sending the object throws, the callback still gets a plain string error,
        // so the call is answered either way.
        callbackContext.error("Error occurred but failed to create the error object!")
    }
}
