/*
 * Asks the server to open a purchase transaction before billing starts. Price and currency come
 * from fromProduct and are packed with the store, item and receiver ids into a Uri query. That
 * query is split back into a map for the Retrofit call. On a 200 or 204, the body is saved through
 * AppConfig, read back, and its transactionId is handed to onSuccess. Any other status or a
 * network failure calls onFail and then reports FailedToInitiatePurchase to the callback.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import app.logging.logContextMessage
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.user.UserSessionManager
import com.fenrivel.utils.helpers.AppConfig
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun initiatePurchase(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    storeId: String,
    itemId: String,
    receiverId: String,
    payload: JsonObject?,
    onSuccess: (String) -> Unit,
    onFail: () -> Unit
) {
    val productPrice = fromProduct(product)
    val price = productPrice.price
    val currency = productPrice.currency
    // Uri.Builder percent-encodes each value, and the price goes out as a decimal, so 990000
    // micros is sent as 0.99.
    val requestParams = Uri.Builder().apply {
        appendQueryParameter("storeId", storeId)
        appendQueryParameter("itemId", itemId)
        appendQueryParameter("receiverId", receiverId)
        appendQueryParameter("price", price.toString())
        appendQueryParameter("currency", currency)
        context.logContextMessage("requestParams: $this")

        // exchangeData is added only for a payload that is neither null nor a JSON null; otherwise
        // the key is absent from the request.
        if (payload != null && !payload.isJsonNull) {
            appendQueryParameter(
                "exchangeData",
                payload.toString()
            )
        }
    }

    // Turn the encoded query back into a map of its key/value pairs
    val queryParams = requestParams.build().encodedQuery!!.split("&").associate { split ->
        split.split("=").let { it[0] to it[1] }
    }

    val userToken = UserSessionManager.token
    RetrofitClient.apiInterface.initiatePurchase(userToken, queryParams)
        .enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.code() == 200 || response.code() == 204) {
                    AppConfig.setLastInitiatedPurchase(response.body()?.string())
                    // Parsing reads back the value just stored. A null body becomes an empty
                    // string, which makes JSONObject throw, and a missing transactionId makes
                    // getString throw.
                    val transactionResponse = JSONObject(AppConfig.getLastInitiatedPurchase().orEmpty())
                    context.logContextMessage("initiatedPurchase: $transactionResponse")
                    val transactionId = transactionResponse.getString("transactionId")
                    onSuccess(transactionId)
                } else {
                    onFail()
                    context.sendError(Error.FailedToInitiatePurchase, callbackContext)
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onFail()
                context.sendError(Error.FailedToInitiatePurchase, callbackContext)
            }
        })
}
