/*
 * Sends a Play purchase receipt to the server for validation and decides whether to consume the
 * purchase. The receipt is a JSON string holding the purchase data and the signature, each Base64
 * encoded, and it is posted with the session token and transactionId. A success status and two
 * recognised 400 codes lead to consumePurchase on this BillingClient. Other outcomes report an
 * error to the Cordova callback, and unknown statuses are also logged to the server through
 * logPurchase.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context
import android.util.Base64
import app.logging.logContextMessage
import com.android.billingclient.api.BillingClient
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.store.ValidatePurchaseModel
import com.fenrivel.base.user.UserSessionManager
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun BillingClient.validatePurchase(
    purchaseData: String,
    purchaseProductId: String,
    signature: String,
    purchaseToken: String,
    transactionId: String,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext
) {
    val productReceipt = JSONObject().apply {
        // NO_WRAP keeps each Base64 value on a single line inside the JSON string.
        put("data", Base64.encodeToString(purchaseData.toByteArray(), Base64.NO_WRAP))
        put("signature", Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP))
    }.toString()

    RetrofitClient.apiInterface
        .validatePurchase(
            UserSessionManager.token,
            ValidatePurchaseModel(
                productReceipt,
                transactionId
            )
        )
        .enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                when (response.code()) {
                    200, 204 -> {
                        context.logContextMessage("Validated. Consume now")
                        // A validated receipt goes straight to consumption, with the same
                        // arguments as the two consume paths below.
                        this@validatePurchase.consumePurchase(purchaseToken, purchaseProductId, purchaseData, false, activity, context, callbackContext)
                    }
                    400 -> {
                        // The server explains a rejected receipt with a JSON error code
                        try {
                            // A missing error body becomes an empty string, and an empty body ends
                            // handling here with nothing sent to callbackContext.
                            val errorBody = response.errorBody()?.string().orEmpty()
                            if (errorBody == "") return
                            context.logContextMessage("errorBody $errorBody")
                            try {
                                // A body that is not JSON, or that has no code field, throws here
                                // and is reported as FailedToValidateReceipt by the inner catch.
                                val errorCode = JSONObject(errorBody).getString("code")
                                context.logContextMessage("400 with code $errorCode")
                                // For alreadyProcessed, the server is sent an AlreadyProcessed
                                // log, and the purchase is then consumed just as on success.
                                if (errorCode == "alreadyProcessed") {
                                    Error.AlreadyProcessed.run {
                                        context.logContextMessage(description)
                                        logPurchase(
                                            context,
                                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                            this,
                                            purchaseData
                                        )
                                        this@validatePurchase.consumePurchase(purchaseToken, purchaseProductId, purchaseData, false, activity, context, callbackContext)
                                    }
                                    return
                                }

                                // For notFound, the server is sent a MissingPurchaseData log, and
                                // the purchase is consumed in the same way.
                                if (errorCode == "notFound") {
                                    logPurchase(
                                        context,
                                        ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                        Error.MissingPurchaseData,
                                        purchaseData
                                    )
                                    this@validatePurchase.consumePurchase(purchaseToken, purchaseProductId, purchaseData, false, activity, context, callbackContext)
                                    return
                                }

                                // Any other 400 code leaves the purchase unconsumed and reports
                                // FailedToValidateReceipt.
                                context.sendError(Error.FailedToValidateReceipt, callbackContext)
                            } catch (e: Exception) {
                                context.sendError(
                                    Error.FailedToValidateReceipt,
                                    callbackContext
                                )
                            }
                        } catch (e: Exception) {
                            context.sendError(Error.FailedToValidateReceipt, callbackContext)
                        }
                    }
                    else -> {
                        // Statuses other than 200, 204 and 400 are logged to the server as
                        // UnknownValidationError. They are reported to the app as
                        // FailedToValidateTransaction, a different Error from the 400 path.
                        logPurchase(
                            context,
                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                            Error.UnknownValidationError,
                            purchaseData
                        )
                        context
                            .sendError(Error.FailedToValidateTransaction, callbackContext)
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure reports an error without logging to the server and without
                // consuming.
                context.sendError(Error.FailedToValidateReceipt, callbackContext)
            }
        })
}
