/*
 * Sends a purchase log entry to the server in the background. The entry is a ServerLogMessage plus
 * a JSON data object holding the error description and the parsed purchase data when they are
 * given. The pair is encoded as a query and split back into a map for the Retrofit call. The
 * result is only logged: failures go to the local log and Crashlytics, and nothing is returned to
 * the caller.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import app.logging.logContextError
import app.logging.logContextException
import app.logging.logContextMessage
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.user.UserSessionManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun logPurchase(
    context: Context,
    message: ServerLogMessage,
    error: Error?,
    purchaseData: String?
) {
    val requestParams = Uri.Builder()
    val data = JSONObject()

    try {
        error?.let {
            data.put("error", it.description)
        }
        // purchaseData must be JSON text. If parsing throws, the exception is logged and data
        // keeps whatever was already put, such as the error.
        purchaseData?.let {
            data.put("purchaseData", JSONObject(purchaseData))
        }
    } catch (e: Exception) {
        context.logContextException(e)
    }

    requestParams.appendQueryParameter("message", message.value())
    requestParams.appendQueryParameter("data", data.toString())
    context.logContextMessage("Sending purchase log request -> message: $message\ndata: $data purchaseData = $purchaseData")

    // Turn the encoded query back into a map of its key/value pairs
    val queryParams = requestParams.build().encodedQuery!!.split("&").associate { split ->
        split.split("=").let { it[0] to it[1] }
    }

    val userToken = UserSessionManager.token
    RetrofitClient.apiInterface.logPurchase(userToken, queryParams).enqueue(object :
        Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // Any status code, including error codes, arrives here and is only logged.
            context.logContextMessage("LOG RESPONSE CODE: " + response.code())
            if (response.body() != null) context.logContextMessage("LOG RESPONSE RESULT: " + response.body())
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            context.logContextError("LOG PURCHASE FAILED: " + t.message, true)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    })
}
